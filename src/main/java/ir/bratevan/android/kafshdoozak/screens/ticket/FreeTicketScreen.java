/*
 * Ticket panel that makes its back, ticket, cross and coin container elements visible, plus the
 * free ticket element when the map holds one. FREE_TICKET is the only element checked for null, so
 * the map may lack it while the others must be present.
 */
package ir.bratevan.android.kafshdoozak.screens.ticket;

import ir.bratevan.frameroid.sprite.Widget;

import java.util.Map;

public class FreeTicketScreen extends TicketPanel {

  public FreeTicketScreen(Map<ElementKey, Widget> elements) {
    super(elements);
  }

  @Override protected void layoutElements() {
    getElement(ElementKey.BACK).setVisible(true);
    getElement(ElementKey.TICKET).setVisible(true);
    getElement(ElementKey.CROSS).setVisible(true);
    if (getElement(ElementKey.FREE_TICKET) != null) {
      getElement(ElementKey.FREE_TICKET).setVisible(true);
    }
    getElement(ElementKey.COIN_CONTAINER).setVisible(true);
  }
}
