/*
 * A state that shows only the YES and NO controls over the shared export widgets. It also writes
 * two centred white warning lines taken from string resources.
 */
package ir.bratevan.android.kafshdoozak.screens.export;

import android.graphics.Color;
import android.graphics.Paint;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.Widget;

import java.util.Map;

public class CancelConvertScreen extends BaseExportScreen {


    private Paint paint;
    private String warningLine1, warningLine2;

    protected CancelConvertScreen(Map<ExportElement, Widget> map) {
        super(map);
        // The shared body paint is copied before its alignment, colour and size change, so other
        // users of the store's paint keep their settings.
        paint = AppSession.getInstance().fileStore.getBodyPaint();
        paint = new Paint(paint);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        // Size 32 and the text positions below are base units, converted by ScaleHelper.toPixels.
        paint.setTextSize(ScaleHelper.toPixels(32f));
        warningLine1 = AppSession.getInstance().context.getString(R.string.cancel_convert_warning1);
        warningLine2 = AppSession.getInstance().context.getString(R.string.cancel_convert_warning2);
    }

    @Override
    public void draw(Canvas2 canvas) {
        super.draw(canvas);
        // Centre alignment makes x = 490 the midpoint of each line. The second line sits 35 base
        // units below the first.
        canvas.drawText(warningLine1, ScaleHelper.toPixels(490f), ScaleHelper.toPixels(185f), paint);
        canvas.drawText(warningLine2, ScaleHelper.toPixels(490f), ScaleHelper.toPixels(220f), paint);
    }

    @Override
    public void applyVisibility() {
        // super.applyVisibility() hides every control, YES and NO included, so they must be re-shown after
        // it.
        super.applyVisibility();
        controls.get(ExportElement.YES).setVisible(true);
        controls.get(ExportElement.NO).setVisible(true);
    }
}
