/*
 * Draws non-empty text centred with a second paint. A tap going down while the label is not
 * spinning turns spinning on, activates the toggler and hides every registered widget.
 * setToggled(false) reverses all three: spinning off, toggler inactive, widgets shown again.
 */
package ir.bratevan.frameroid.sprite;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.ui.keyboard.Activatable;

/**
 * A TextLabel widget that toggles which items are visible when user clicks on it.
 */
public class ToggleTextLabel extends TextLabel {
    protected List<Widget> items;
    protected Paint paint2;
    protected float centerX;
    protected float centerY;

    private Activatable toggler;

    public ToggleTextLabel(CacheKey iconSource, StringBuffer text,
                           String placeHolder, Paint paint, Paint paint2,
                           Activatable toggler) {
        super(iconSource, text, placeHolder, paint);

        this.toggler = toggler;
        this.paint2 = paint2;
        items = new ArrayList<>();
    }

    @Override
    public void layout() {
        super.layout();
        // Layout puts the text centre half-way across and five eighths down. For example, an
        // 80-high label at y 10 gives centerY 10 + 40 + 10 = 60. The inherited placeholder offset
        // is set to the same point.
        centerX = x + width / 2;
        centerY = y + height / 2 + height / 8;
        setOffset(width / 2, height / 2 + height / 8);
    }

    @Override
    public void draw(Canvas2 graphics) {
        super.draw(graphics);
        // Only non-empty text is drawn here with paint2; empty text is drawn as the placeholder by
        // TextLabel, so only one of the two appears.
        if (!(text.length() > 0) || !visible)
            return;

        graphics.drawText(text.toString(), centerX, centerY, paint2);
    }

    public void addItem(Widget item) {
        items.add(item);
    }

    @Override
    public void onTap(boolean down, float x, float y) {
        super.onTap(down, x, y);
        // Only the down event toggles, and only to on; turning off is left to callers of
        // setToggled.
        if (!down)
            return;

        if (!this.isSpinning()) {
            setToggled(true);
        }
    }

    public void setToggled(boolean isActive) {
        setSpinning(isActive);
        toggler.setActive(isActive);
        for (Widget widget : items) {
            widget.setVisible(!isActive);
        }
    }

    public Paint getPaint() {
        return paint2;
    }
}
