/*
 * Routes taps on an EventScreen's ticket widgets to the matching screen action by comparing the
 * tapped widget with the screen's fields. Presses do nothing; only a tap released inside a widget
 * acts. A widget that matches none of the fields is ignored.
 */
package ir.bratevan.android.kafshdoozak.screens.ticket;

import ir.bratevan.android.kafshdoozak.util.analytic.ActionLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.frameroid.engine.input.ClickCallback;
import ir.bratevan.frameroid.sprite.Widget;
import ir.tapsell.tapselldevelopersdk.developer.DeveloperCtaInterface;

class TicketButtonListener implements ClickCallback<Widget> {

  final EventScreen screen;

  TicketButtonListener(EventScreen screen) {
    this.screen = screen;
  }

  @Override public void onPress(Widget swarm, float x, float y, int pointer) {

  }

  @Override public void onTap(Widget swarm, boolean inside, float x, float y) {
    if (inside) {
      // Back and the dummy canceler both act as the back key: the ticket window closes, the list
      // leaves the screen.
      if (swarm == screen.backButton) {
        screen.onBackPressed();
      } else if (swarm == screen.ticketButton) {
        // Opens the ticket panel in the screen's own manager rather than switching lifecycle.
        screen.screenManager.setScreen(screen.ticketScreen);
      } else if (swarm == screen.dummyCanceler) {
        screen.onBackPressed();
      } else if (swarm == screen.freeTicketButton) {
        // The free ticket button hands off to the CTA SDK, passing the screen's context.
        DeveloperCtaInterface.getInstance()
            .showNewCta(3, 10,
                screen.context.context);
      } else if (swarm == screen.purchaseTicketButton) {
        screen.buyTicket();
      } else if (swarm == screen.getCoinContainer()) {
        screen.openCoinScreen();
        // Besides opening the coin screen, the tap is logged as a click with the event action
        // label.
        screen.context.trackEvent(ScreenLabel.ENTER_COIN, EventLabel.CLICK, ActionLabel.EVENT.getLabel(), 0L);
      }
    }
  }
}
