/*
 * Final step of the conversion flow. It draws the base export screen, then a single right-aligned
 * white finish message, and shows only the share and back controls.
 */
package ir.bratevan.android.kafshdoozak.screens.export;

import android.graphics.Paint;
import android.text.TextPaint;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.Widget;

import java.util.Map;

public class ConvertFinishScreen extends BaseExportScreen {

    private Paint textPaint;
    private String finishMessage;

    protected ConvertFinishScreen(Map<ExportElement, Widget> exportControls, AppSession appSession) {
        super(exportControls);

        finishMessage = appSession.context.getString(R.string.convert_finish_message);

        textPaint = appSession.fileStore.getBodyPaint();
        // Copies the shared body paint from fileStore, so the alignment, size and colour set below
        // do not change it for other users of that paint.
        textPaint = new TextPaint(textPaint);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setTextSize(ScaleHelper.toPixels(32));
        textPaint.setColor(0xFFFFFFFF);
    }

    @Override
    public void draw(Canvas2 canvas) {
        super.draw(canvas);

        // With right alignment, 755 is the text's right edge and 250 its baseline, both in design
        // units scaled by ScaleHelper.toPixels.
        canvas.drawText(finishMessage, ScaleHelper.toPixels(755), ScaleHelper.toPixels(250), textPaint);
    }

    @Override
    public void applyVisibility() {
        super.applyVisibility();

        // After the base applyVisibility, only the share and back controls are turned on for this step.
        getControl(ExportElement.SHARE).setVisible(true);
        getControl(ExportElement.BACK).setVisible(true);
    }
}
