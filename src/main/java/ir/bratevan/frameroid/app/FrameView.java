/*
 * Shows the bitmap given at construction, which the engine draws into, copied unscaled at the
 * view's origin on each invalidate. Every touch event goes straight to PointerInput.
 */
package ir.bratevan.frameroid.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the last frame drawn and hands its touches to the touch input.
 */
@SuppressLint("ViewConstructor")
class FrameView extends View {
    private final Bitmap frame;
    private final PointerInput input;

    FrameView(Context context, Bitmap frame, PointerInput input) {
        super(context);
        this.frame = frame;
        this.input = input;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A null paint draws the bitmap unfiltered and fully opaque.
        canvas.drawBitmap(frame, 0, 0, null);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        input.onTouchEvent(event);
        // Returning true for every event, ACTION_DOWN included, keeps the rest of each gesture
        // coming to this view.
        return true;
    }
}
