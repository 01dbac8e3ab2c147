/*
 * Message overlay: draws the full main screen, dims it, then draws the message window, its confirm
 * button and the text given to setMessage, with the coin container on top. Its visibility adds the
 * window, the confirm button and the canceler to the base set.
 */
package ir.bratevan.android.kafshdoozak.screens.lanpg;

import android.graphics.Paint;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.Widget;

import java.util.Map;

public class MessageLayout extends LanpgLayout {

    private Paint paint;

    private String message;

    protected MessageLayout(Map<ElementId, Widget> map) {
        super(map);
        // Copies the body paint, so the centering and the size of 30 scaled units change only this
        // layout's text.
        paint = new Paint(AppSession.getInstance().fileStore.getBodyPaint());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(ScaleHelper.toPixels(30));
    }

    // Lines of the message are separated by "###"
    private void drawMessage(Canvas2 views, String message) {
        if (this.message != null) {
            String[] parts = message.split("###");

            // With center alignment, left is the horizontal center of every line. For "A###B", A
            // sits at the window's top plus 160 scaled units, and B one step of twice the text
            // size lower.
            float left = ScaleHelper.toPixels(500);
            float top = getElement(ElementId.MESSAGE_WIN).getY() + ScaleHelper.toPixels(160);

            for (int i = 0; i < parts.length; i++)
                views.drawText(parts[i], left, top + (i * paint.getTextSize() * 2), paint);

        }
    }

    @Override
    public void draw(Canvas2 views) {
        super.draw(views);

        // Translucent black over everything drawn so far, so the overlay drawn next stands out
        // from the screen behind it.
        views.drawARGB(150, 0, 0, 0);
        getElement(ElementId.MESSAGE_WIN).draw(views);
        getElement(ElementId.CONFIRM_MSG).draw(views);

        this.drawMessage(views, message);

        getElement(ElementId.COIN_CONTAINER).draw(views);

    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    protected void updateVisibility() {
        super.updateVisibility();

        getElement(ElementId.MESSAGE_WIN).setVisible(true);
        getElement(ElementId.CONFIRM_MSG).setVisible(true);

        getElement(ElementId.CANCELER).setVisible(true);
    }
}
