/*
 * Members an item exposes so a container can place it, hit-test pointers, route drags and taps,
 * and draw it.
 */
package ir.bratevan.frameroid.engine.input;

import ir.bratevan.frameroid.render.Canvas2;

/**
 * A positioned, sized item that can be drawn and touched.
 */
public interface ItemContainer {
    void setX(float x);

    void setY(float y);

    void setPosition(float x, float y);

    void setSize(float width, float height);

    boolean contains(float x, float y);

    boolean isFocused();

    float getX();

    float getY();

    float getWidth();

    float getHeight();

    boolean isVisible();

    void onDrag(float x, float y);

    /**
     * inside says whether the lifting pointer was within the item.
     */
    void onTap(boolean inside, float x, float y);

    void draw(Canvas2 canvas);
}
