/*
 * Progress step of the conversion flow. Each draw paints the base export screen, then two
 * right-aligned lines of white text, then the supplied LoadingScreen on top. Each update advances
 * the base screen and then the LoadingScreen, and the visible controls are the background, the
 * three stage checkboxes and cancel.
 */
package ir.bratevan.android.kafshdoozak.screens.export;

import android.graphics.Paint;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.sprite.LoadingScreen;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.Widget;

import java.util.Map;

public class ConvertProgressScreen extends BaseExportScreen {

    private LoadingScreen content;
    private Paint textPaint;
    private String convertMessage1;
    private String convertMessage2;

    protected ConvertProgressScreen(Map<ExportElement, Widget> exportControls, AppSession appSession, LoadingScreen content) {
        super(exportControls);

        convertMessage1 = appSession.context.getString(R.string.convert_message_1);
        convertMessage2 = appSession.context.getString(R.string.convert_message_2);

        textPaint = appSession.fileStore.getBodyPaint();
        // A copy of the shared body paint, so changing its alignment, colour and size here leaves
        // the original untouched.
        textPaint = new Paint(textPaint);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(ScaleHelper.toPixels(32));

        this.content = content;
    }

    @Override
    public void draw(Canvas2 canvas) {
        super.draw(canvas);

        canvas.drawText(convertMessage1, ScaleHelper.toPixels(667), ScaleHelper.toPixels(137), textPaint);
        canvas.drawText(convertMessage2, ScaleHelper.toPixels(670), ScaleHelper.toPixels(168), textPaint);

        // Drawn after the text, so the loading content lies over anything it overlaps.
        this.content.draw(canvas);
    }

    @Override
    public void applyVisibility() {
        super.applyVisibility();

        // After the base applyVisibility, these five controls are set visible again as this step's visible
        // set.
        getControl(ExportElement.BACKGROUND).setVisible(true);
        getControl(ExportElement.CHECKBOX_UPLOAD).setVisible(true);
        getControl(ExportElement.CHECKBOX_CONVERT).setVisible(true);
        getControl(ExportElement.CHECKBOX_DOWNLOAD).setVisible(true);
        getControl(ExportElement.CANCEL).setVisible(true);
    }

    @Override
    public void update() {
        super.update();
        // The content is updated only through this call, so this screen's update must keep running
        // while it is shown.
        this.content.update();
    }
}
