/*
 * Collects a DashedBorder's position, size, visibility and clickability through chained setters.
 * build then converts the four coordinates with ScaleHelper.toPixels and constructs the border.
 */
package ir.bratevan.frameroid.sprite;

import ir.bratevan.frameroid.core.ScaleHelper;

public class DashedBorderBuilder {
    float x;
    float y;
    float scaleX;
    float scaleY;

    boolean visible;
    boolean clickable;

    /**
     * Defaults are the origin, a 1 by 1 size before conversion, not visible and not clickable.
     */
    public DashedBorderBuilder() {
        x = 0;
        y = 0;
        scaleX = 1;
        scaleY = 1;
        visible = false;
        clickable = false;
    }

    public DashedBorder build() {
        // Position and scale stay in unconverted units until this point. Conversion happens on
        // each build call, so all setters take the same units.
        return new DashedBorder(ScaleHelper.toPixels(x),
                ScaleHelper.toPixels(y),
                ScaleHelper.toPixels(scaleX),
                ScaleHelper.toPixels(scaleY),
                visible,
                clickable);
    }

    public DashedBorderBuilder setPosition(float x, float y) {
        this.x = x;
        this.y = y;

        return this;
    }

    public DashedBorderBuilder setVisible(boolean visible) {
        this.visible = visible;

        return this;
    }

    public DashedBorderBuilder setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;

        return this;
    }

    public DashedBorderBuilder setClickable(boolean clickable) {
        this.clickable = clickable;

        return this;
    }
}
