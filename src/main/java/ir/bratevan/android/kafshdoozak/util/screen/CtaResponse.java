/*
 * Bridges the Tapsell availability check to a TimedCallback. Each response reports a connection,
 * folds both availability flags into one, and passes on the server time given at construction.
 */
package ir.bratevan.android.kafshdoozak.util.screen;

import android.util.Log;

import ir.tapsell.tapselldevelopersdk.developer.CheckCtaAvailabilityStateInterface;

class CtaResponse implements CheckCtaAvailabilityStateInterface {
    final TimedCallback callback;
    final long serverTime;

    CtaResponse(final TimedCallback callback, final long val) {
        this.callback = callback;
        this.serverTime = val;
    }

    @Override
    public void onResponse(final boolean availableService, final boolean callToActionAvailable) {
        try {
            callback.onResult(
                    true,
                    availableService && callToActionAvailable,
                    serverTime
            );
        } catch (Throwable ex) {
            // If the callback throws, it is called a second time with availability false, and the
            // error is then logged under CtaChecker's tag.
            this.callback.onResult(
                    true,
                    false,
                    serverTime
            );
            Log.e(CtaChecker.TAG, "Exception in Connecting to TapSell " + ex.getMessage(), ex);
        }
    }
}
