/*
 * Base widget that holds a position, a size and a visibility flag, and supplies the rectangle hit
 * test used for touch dispatch.
 */
package ir.bratevan.frameroid.sprite;

import ir.bratevan.frameroid.engine.input.ItemContainer;

public abstract class Widget implements ItemContainer {
    protected float x;
    protected float y;
    protected float width;
    protected float height;
    protected boolean visible = true;
    protected boolean focused = false;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void setX(float x) {
        this.x = x;
    }


    @Override
    public void setY(float y) {
        this.y = y;
    }

    @Override
    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean contains(float x, float y) {
        // The bounds are strict and invisible widgets never hit. With x 10 and width 20, only
        // points strictly between 10 and 30 count, so a hidden widget cannot take a touch in
        // TouchDispatcher.
        return (visible && this.x < x && this.y < y && this.x + width > x && this.y + height > y);
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }
}
