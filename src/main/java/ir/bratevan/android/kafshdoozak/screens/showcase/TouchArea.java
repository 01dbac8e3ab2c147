package ir.bratevan.android.kafshdoozak.screens.showcase;

import android.graphics.Paint;

import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.sprite.Loadable;
import ir.bratevan.frameroid.sprite.Tooltip;

/**
 * A Tooltip that is also a touch region: it draws as a Tooltip and can enlarge its background box.
 * Its load and recycle are empty.
 */
public class TouchArea extends Tooltip implements Loadable {


    public TouchArea(float x, float y, boolean arrowTop, String message, Paint paint) {
        super(x, y, arrowTop, message, paint);
    }

    // Enlarges the background rect around the text so it is easier to touch
    public void updateBounds(){
        // Example: with width 60 and height 30 at x=100, y=200, the box becomes left 90, top 170,
        // right 175 and bottom 221. That is a sixth of the width added on the left, a quarter on
        // the right, the full height above y and 0.7 of it below.
        getBackground().set(x-getWidth()/6.0F, y-getHeight(), x+getWidth()+getWidth()/4.0F, y+getHeight()/2.0F+getHeight()/5.0F);
    }

    @Override
    public void load(Renderer renderer) {

    }

    @Override
    public void draw(Canvas2 canvas) {
        super.draw(canvas);
    }

    @Override
    public void recycle() {

    }

    @Override
    public boolean isRecycled() {
        return true;
    }

}
