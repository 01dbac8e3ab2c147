/*
 * Pings through PingClient and, when the ping succeeds, uses the date of the returned Notice as
 * the current time for a CTA availability check through DeveloperCtaInterface. On success the
 * callback and that time go into a CtaResponse, so any later result comes from there. If the check
 * throws, or the ping has any other status, the callback gets a result straight away.
 */
package ir.bratevan.android.kafshdoozak.util.screen;

import android.util.Log;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.model.data.Notice;
import ir.bratevan.android.kafshdoozak.util.network.PingClient;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.frameroid.core.callback.Callback;
import ir.tapsell.tapselldevelopersdk.developer.DeveloperCtaInterface;

public class CtaChecker {
    static final String TAG = CtaChecker.class.getName();

    public void checkCta(final TimedCallback callback) {
        new PingClient().ping(new Callback<TaskResult>() {
            @Override
            public void accept(TaskResult taskResult) {
                switch (taskResult.getStatus()) {
                    case SUCCESS:
                        // Only the SUCCESS case casts getUser() to Notice; getTime() gives that
                        // date in epoch milliseconds.
                        long now = ((Notice) taskResult.getUser()).getDate().getTime();
                        try {
                            DeveloperCtaInterface.getInstance().checkCtaAvalability(
                                    3, 10, new CtaResponse(callback, now),
                                    true, AppSession.getInstance().context
                            );
                            return;
                        } catch (Throwable e) {
                            callback.onResult(true, false, now);
                            Log.e(TAG, "Exception in Connecting to TapSell " + e.getMessage(), e);
                            return;
                        }
                    // Every status other than SUCCESS reports false, false and a time of 0.
                    default:
                        callback.onResult(false, false, 0);
                        return;
                }
            }
        });
    }
}
