package ir.bratevan.android.kafshdoozak.util.screen;

import android.util.Log;

import ir.tapsell.tapselldevelopersdk.developer.CheckCtaAvailabilityStateInterface;

class CtaResponse implements CheckCtaAvailabilityStateInterface {
    final TicketHelper$1 outer;
    final long serverTime;

    CtaResponse(final TicketHelper$1 outer, final long val) {
        this.outer = outer;
        this.serverTime = val;
    }

    @Override
    public void onResponse(final boolean availableService, final boolean callToActionAvailable) {
        try {
            outer.callback.onResult(
                    true,
                    availableService && callToActionAvailable,
                    serverTime
            );
        } catch (Throwable ex) {
            this.outer.callback.onResult(
                    true,
                    false,
                    serverTime
            );
            Log.e(TicketHelper.TAG, "Exception in Connecting to TapSell " + ex.getMessage(), ex);
        }
    }
}
