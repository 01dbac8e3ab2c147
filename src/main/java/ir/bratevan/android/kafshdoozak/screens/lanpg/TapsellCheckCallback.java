/*
 * Receives the SDK's availability check and passes one flag to LanpgScreen.showDailyRewardState,
 * which is true only when both reported values are true.
 */
package ir.bratevan.android.kafshdoozak.screens.lanpg;

import android.util.Log;

import ir.tapsell.tapselldevelopersdk.developer.CheckCtaAvailabilityStateInterface;

class TapsellCheckCallback implements CheckCtaAvailabilityStateInterface
{

    final LanpgScreen lanpgScreen;

    TapsellCheckCallback(LanpgScreen lanpgScreen)
    {
        this.lanpgScreen = lanpgScreen;
    }

    @Override
    public void onResponse(boolean response1, boolean response2)
    {
        try {
            lanpgScreen.showDailyRewardState(response1 && response2);
        } catch (Throwable th) {
            lanpgScreen.showDailyRewardState(false);
            Log.e(LanpgScreen.logTag, "error while loading tapsell " + th.getMessage());
        }
    }

}
