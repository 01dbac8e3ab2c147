/*
 * Handles a finished task for the package screen. It stops updateTimer for every status before
 * branching. SUCCESS animates coins and logs a coin-spent event with the pack name. NOT_FOUND,
 * DUPLICATED_ENTITY, NETWORK_ERROR and ERROR show a server error notice for 1000 ms. UNAUTHORIZED
 * shows a login-expired notice and clears the user. Any status without a case only stops the
 * timer.
 */
package ir.bratevan.android.kafshdoozak.screens.packages;

import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.core.callback.Callback;

class ResultCallback implements Callback<TaskResult>
{

    final PackageScreen screen;

    ResultCallback(PackageScreen screen)
    {
        this.screen = screen;
    }

    @Override
    public void accept(TaskResult taskResult)
    {

        // Done first so the timer ends whatever the outcome.
        screen.updateTimer.finish();
        switch (taskResult.getStatus())
        {
            case SUCCESS:

                // Coins are animated and the spend tracked only while remainingTime is nonzero.
                // Resetting it keeps a repeated success from doing either twice.
                if (screen.remainingTime != 0 )
                {
                    // Passes the earned-coin count from the session's user info as the animation
                    // target.
                    screen.animateCoins(screen.appSession.getUserInfo().getCoinsEarned());
                    screen.remainingTime = 0;
                    screen.appSession.trackEvent(ScreenLabel.COIN_SPENT, EventLabel.PACKAGE, screen.pack.getName(), 0l);
                }
                break;

            case NOT_FOUND:
            case DUPLICATED_ENTITY:
            case NETWORK_ERROR:
            case ERROR:
                screen.showNotice(screen.appSession.context.getApplicationContext().getString(R.string.error_server), (long) 1000);
                break;
            case UNAUTHORIZED:
                screen.showNotice(screen.appSession.context.getApplicationContext().getString(R.string.login_expired), (long) 1000);
                screen.appSession.clearUser();
                break;
        }
    }
}
