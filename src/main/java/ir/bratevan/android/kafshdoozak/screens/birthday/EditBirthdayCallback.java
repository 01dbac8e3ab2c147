/*
 * Handles the server's reply to a birthday edit made on a BirthdayScreen. On success, the session
 * user takes the screen's new birthday and is reloaded and saved. The app then switches to the
 * edit-user screen and tracks an edit event. On any other status, the screen's birthday is
 * restored from its original year, month and day, and a connection error notice shows for 3000 ms.
 */
package ir.bratevan.android.kafshdoozak.screens.birthday;

import ir.bratevan.android.kafshdoozak.screen.Screen;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.BaseScreen;
import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.core.callback.Callback;

class EditBirthdayCallback implements Callback<TaskResult> {
    final BirthdayScreen screen;

    EditBirthdayCallback(BirthdayScreen screen) {
        this.screen = screen;
    }

    @Override
    public void accept(TaskResult result) {
        // The screen's update timer stops first, whatever the status.
        screen.updateTimer.finish();
        switch (result.getStatus()) {
            case SUCCESS:
                AppSession.getInstance().getUserInfo().setBirthday(screen.userData.getBirthday());
                AppSession.getInstance().reloadUserInfo();
                AppSession.getInstance().saveUserToFile();

                /* Set edit profile screen as new screen */
                BaseScreen base = screen.context.registry.get(
                        Screen.EDIT_USER);
                screen.context.context.setLifecycle(base);

                screen.context.trackEvent(ScreenLabel.EDIT_PROFILE,
                        EventLabel.EP_EDIT, "Birthday", 0);
                break;
            default:
                // Parts are joined with hyphens as they stand, so parts 1390, 5 and 12 give
                // "1390-5-12".
                screen.userData.setBirthday(screen.originalYear+"-"+screen.originalMonth+"-"+screen.originalDay);
                screen.showNotice(screen.context.context
                        .getString(R.string.error_connection_server), 3000L);
                break;
        }
    }
}
