/*
 * When the free-coin countdown ends, sets the timer's count back to 1, the count it was created
 * with.
 */
package ir.bratevan.android.kafshdoozak.screens.coin;

import ir.bratevan.android.kafshdoozak.screens.create.TimeUpListener;

class FreeTimerListener implements TimeUpListener {
    final CoinScreen screen;

    FreeTimerListener(final CoinScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onTimeUp() {
        screen.freeTimer.setCount(1);
    }
}
