package ir.bratevan.android.kafshdoozak.screens.export;

import ir.bratevan.android.kafshdoozak.screens.create.TimeUpListener;

/**
 * Class listens when the ticket timer ends so proper actions can be done.
 */
class ExportTicketListener implements TimeUpListener {
    final ExportScreen screen;

    ExportTicketListener(ExportScreen owner) {
        screen = owner;
    }

    @Override
    public void onTimeUp() {
        screen.ticketCounter.setCount(1);
        if (screen.navigator.getCurrentScreen() == screen.counterState)
            screen.purchaseButton.setVisible(false);
    }
}
