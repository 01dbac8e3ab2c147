/*
 * Sub-screen that asks the user to confirm a chosen animation. showButtons turns on yes, no, the
 * canceler, the header widgets and the confirm text. draw paints the header, then a translucent
 * black layer over everything drawn so far, then the optional preview item and the confirm
 * controls on top. The preview is set from outside through setPreview.
 */
package ir.bratevan.android.kafshdoozak.util.screen.cartoon;

import ir.bratevan.android.kafshdoozak.util.animation2.AnimationItem;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.Widget;

import java.util.Map;

public class PreviewScreen extends BaseButtonScreen {
    private AnimationItem preview;

    protected PreviewScreen(Map<ScreenButton, Widget> buttons) {
        super(buttons);
    }

    @Override
    public void layout() {
        super.layout();
        if (this.preview != null) {
            // The preview position is converted with ScaleHelper.toPixels; with no preview set,
            // only the inherited layout runs.
            this.preview.setPosition(ScaleHelper.toPixels(355.0f), ScaleHelper.toPixels(50.0f));
        }
    }

    public void setPreview(AnimationItem preview) {
        this.preview = preview;
    }

    @Override
    public void draw(Canvas2 canvas) {
        getButton(CancelerButton.HEADER_IMAGE).draw(canvas);
        getButton(CancelerButton.HEADER_TEXT).draw(canvas);
        // Alpha 150 of 255 darkens everything already on the canvas, including the header just
        // drawn; the widgets drawn after it are not dimmed.
        canvas.drawARGB(150, 0, 0, 0);
        if (this.preview != null) {
            this.preview.draw(canvas);
        }
        getButton(CancelerButton.CONFIRM_TEXT).draw(canvas);
        getButton(CancelerButton.YES).draw(canvas);
        getButton(CancelerButton.NO).draw(canvas);
    }

    /**
     * BACK is not listed, so applyVisibility leaves it hidden while this screen is current.
     */
    @Override
    protected void showButtons() {
        getButton(CancelerButton.YES).setVisible(true);
        getButton(CancelerButton.NO).setVisible(true);
        getButton(CancelerButton.CANCELER).setVisible(true);
        getButton(CancelerButton.HEADER_IMAGE).setVisible(true);
        getButton(CancelerButton.HEADER_TEXT).setVisible(true);
        getButton(CancelerButton.CONFIRM_TEXT).setVisible(true);
    }
}
