/*
 * Ticket-purchase step of the export flow. The draw does not call the base draw; it paints the
 * background, dims it, then paints the ticket window and its controls in a fixed order. The
 * purchase button is visible only while the ticket view reports expired.
 */
package ir.bratevan.android.kafshdoozak.screens.export;

import ir.bratevan.android.kafshdoozak.util.sprite.WidgetFactory;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.Widget;

import java.util.Map;

public class PurchaseTicketScreen extends BaseExportScreen {

    private TicketCountdownView ticketView;

    protected PurchaseTicketScreen(Map<ExportElement, Widget> exportControls, TicketCountdownView ticketView) {
        super(exportControls);

        this.ticketView = ticketView;
    }

    @Override
    public void layout() {
        super.layout();

        Widget cancelerButton = getControl(ExportElement.CROSS);
        // Runs after the base layout, so this position for the cross button replaces whatever the
        // base layout gave it.
        WidgetFactory.setPosition(cancelerButton, 463, 330);
    }

    @Override
    public void draw(Canvas2 canvas) {
        // Paint order sets stacking: the background first, then the dimming layer, then each
        // control over the one before it.
        getControl(ExportElement.BACKGROUND).draw(canvas);

        // Alpha 150 of 255 draws black at about 59% opacity over the whole canvas, which darkens
        // the background behind the window.
        canvas.drawARGB(150, 0, 0, 0);

        getControl(ExportElement.TICKET_WINDOW).draw(canvas);
        getControl(ExportElement.PURCHASE_TICKET).draw(canvas);
        getControl(ExportElement.BACK).draw(canvas);
        getControl(ExportElement.CROSS).draw(canvas);
        getControl(ExportElement.COIN_CONTAINER).draw(canvas);
    }

    @Override
    public void applyVisibility() {
        super.applyVisibility();

        getControl(ExportElement.BACKGROUND).setVisible(true);
        getControl(ExportElement.CROSS).setVisible(true);
        getControl(ExportElement.TICKET_WINDOW).setVisible(true);
        getControl(ExportElement.BACK).setVisible(true);
        getControl(ExportElement.DUMMY_CANCELER).setVisible(true);
        getControl(ExportElement.COIN_CONTAINER).setVisible(true);
        // isExpired is true when the ticket count is below 1.
        getControl(ExportElement.PURCHASE_TICKET).setVisible(ticketView.isExpired());
    }
}
