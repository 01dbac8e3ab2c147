/*
 * Receives pointer down and up events. TouchDispatcher returns true from each when it takes the
 * event.
 */
package ir.bratevan.frameroid.core;

public interface TouchListener {
    boolean onTouchDown(int pointerId, float x, float y);

    boolean onTouchUp(int pointerId, float x, float y);
}
