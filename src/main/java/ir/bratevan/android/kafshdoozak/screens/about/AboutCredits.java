/*
 * Draws the credits string array as a column of text lines spaced AboutScreen.margin apart. The
 * column starts at the bottom edge of the screen, and each scroll call with a frame delta moves it
 * up. It stops once its padded end rises above a fixed limit. The owning screen calls scroll from
 * its update loop and reads getY and getHeight to place other sprites under it. Drags do nothing,
 * and taps go to the parent class.
 */
package ir.bratevan.android.kafshdoozak.screens.about;

import android.graphics.Color;
import android.graphics.Paint;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.TouchableView;

class AboutCredits extends TouchableView {
    private Paint paint;
    private String[] lines;
    protected final float centerX;
    private float scrollSpeed = -1.0f;
    private boolean scrollDone = false;
    private final double bottomLimit;

    AboutCredits(AppSession context) {
        super();
        lines = context.context.getResources().getStringArray(R.array.credits);
        // The height is the text lines plus 770 scaled pixels of padding below them. For example,
        // 20 lines at a 40 px margin give 800 + 770 = 1570 before scaling.
        height = lines.length * AboutScreen.margin + ScaleHelper.toPixels(770);
        // The speed is proportional to the height, so a longer credits list rises faster, and
        // covering its own height always takes 30000 units of delta.
        scrollSpeed = (height / 30000);
        // The column starts at the screen's bottom edge, so it is first hidden and then scrolls
        // into view.
        y = context.context.getGeometry().getHeight();
        x = 0;
        width = context.context.getGeometry().getWidth();
        paint = context.fileStore.getTitlePaint();
        // The paint is copied so that the size and colour changes below do not alter the shared
        // title paint.
        paint = new Paint(paint);
        paint.setTextSize(ScaleHelper.toPixels(30));
        paint.setColor(Color.WHITE);
        focused = true;
        centerX = context.context.getGeometry().getWidth() / 2.0f;
        // The limit is two thirds of the screen height plus 130 scaled pixels. The padded end of
        // the column settles there.
        bottomLimit = (context.context.getGeometry().getHeight() / 1.5) + ScaleHelper.toPixels(130);
    }

    void scroll(float delta) {
        // Lowering y moves the column up. Once scrollDone is set, y stays fixed.
        if (!scrollDone) y -= scrollSpeed * delta;
        // stops once the end of the credits has risen above the bottom limit
        scrollDone = ((y + height) < bottomLimit);
    }

    @Override
    public void draw(Canvas2 canvas) {
        x = 0;
        for (int i = 0; i < lines.length; i++) {
            // Line i is drawn i margins below the column top, at the screen's horizontal midpoint.
            canvas.drawText(lines[i], centerX, y + i * AboutScreen.margin, paint);
        }
    }

    @Override
    public void onDrag(float dx, float dy) {

    }

    @Override
    public void onTap(boolean focusedTap, float x, float y) {
        super.onTap(focusedTap, x, y);
    }

}
