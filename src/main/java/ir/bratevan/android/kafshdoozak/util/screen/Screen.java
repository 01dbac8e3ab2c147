/*
 * Contract for one screen: lay out, apply visibility, update state and draw.
 */
package ir.bratevan.android.kafshdoozak.util.screen;

import ir.bratevan.frameroid.render.Canvas2;

public interface Screen {
    void layout();

    void draw(Canvas2 canvas);

    void applyVisibility();

    void update();
}
