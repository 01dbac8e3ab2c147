/*
 * Ticket panel that dims whatever lies behind it and draws the ticket window, close cross, back,
 * purchase button and coin container over it. The purchase button becomes visible only once the
 * countdown view reports expiry.
 */
package ir.bratevan.android.kafshdoozak.screens.ticket;

import ir.bratevan.android.kafshdoozak.screens.export.TicketCountdownView;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.Widget;
import ir.bratevan.android.kafshdoozak.util.sprite.WidgetFactory;

import java.util.Map;

public class PurchaseTicketScreen extends TicketPanel {

  private TicketCountdownView purchaser;

  protected PurchaseTicketScreen(Map<ElementKey, Widget> elements, TicketCountdownView purchaser) {
    super(elements);
    this.purchaser = purchaser;
  }

  @Override public void layout() {
    super.layout();
    WidgetFactory.setPosition(getElement(ElementKey.CROSS), 467, 329);
  }

  @Override public void draw(Canvas2 canvas) {
    // Alpha 150 of 255 black keeps the screen beneath visible but darkened.
    canvas.drawARGB(150, 0, 0, 0);
    getElement(ElementKey.TICKET_WINDOW).draw(canvas);
    getElement(ElementKey.CROSS).draw(canvas);
    getElement(ElementKey.BACK).draw(canvas);
    getElement(ElementKey.PURCHASE_TICKET).draw(canvas);
    getElement(ElementKey.COIN_CONTAINER).draw(canvas);
  }

  @Override protected void layoutElements() {
    getElement(ElementKey.TICKET_WINDOW).setVisible(true);
    getElement(ElementKey.CROSS).setVisible(true);
    getElement(ElementKey.BACK).setVisible(true);
    // Made visible although draw never paints it; TicketButtonListener treats a tap on it as back.
    getElement(ElementKey.DUMMY_CANCELER).setVisible(true);
    // Visibility reflects purchaser.isExpired() at the moment this runs.
    getElement(ElementKey.PURCHASE_TICKET).setVisible(purchaser.isExpired());
    getElement(ElementKey.COIN_CONTAINER).setVisible(true);
  }
}
