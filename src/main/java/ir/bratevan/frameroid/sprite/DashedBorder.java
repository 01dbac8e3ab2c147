/*
 * A touchable rectangle whose only drawing is a blue dashed outline, shown only while
 * DebugFlags.enabled is set. Otherwise it just occupies an area that can receive touches. The
 * visible constructor argument does not control drawing: it is stored in visible2 and returned by
 * isFocused.
 */
package ir.bratevan.frameroid.sprite;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import ir.bratevan.frameroid.engine.input.ItemContainer;
import ir.bratevan.frameroid.core.DebugFlags;
import ir.bratevan.frameroid.render.Canvas2;

public class DashedBorder extends TouchableView implements ItemContainer {
    protected boolean visible2 = true;
    /**
     * One Paint is shared by every instance and configured once in the static block: stroke only,
     * with dashes 10 long and gaps of 20.
     */
    private static final Paint dashPaint = new Paint();

    static {
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(Color.BLUE);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
    }

    public DashedBorder(float x, float y, float scaleX, float scaleY, boolean visible) {
        setPosition(x, y);
        setSize(scaleX, scaleY);
        visible2 = visible;
    }

    public DashedBorder(float x, float y, float scaleX, float scaleY, boolean visible, boolean clickable) {
        setPosition(x, y);
        setSize(scaleX, scaleY);
        visible2 = visible;
        this.feedbackEnabled = clickable;
    }

    @Override
    public void onDrag(float x, float y) {

    }

    @Override
    public void draw(Canvas2 graphics) {
        if (DebugFlags.enabled) {
            graphics.drawRectWithPaint(x, y, getWidth(), getHeight(), dashPaint);
        }
    }

    @Override
    public void onTap(boolean down, float x, float y) {
        super.onTap(down, x, y);
    }

    @Override
    public void setSize(float scaleX, float scaleY) {
        // The size is stored exactly as given, with no pixel conversion. Builders must convert
        // units before calling.
        this.width = scaleX;
        this.height = scaleY;
    }

    @Override
    public boolean isFocused() {
        return visible2;
    }

}
