/*
 * Ties a key event to a rectangle given by its left, top, width and height. A key counts as hit
 * only when both its down point and its up point fall inside.
 */
package ir.bratevan.frameroid.ui.keyboard;

import android.graphics.Point;

public class KeyArea {

    protected KeyEvent key;
    protected float left, top, width, height;

    public KeyArea(KeyEvent key, float l, float t, float w, float h) {
        this.key = key;
        left = l;
        top = t;
        width = w;
        height = h;
    }

    public static KeyArea create(KeyEvent key, float l, float t, float w, float h) {
        return new KeyArea(key, l, t, w, h);
    }

    public boolean contains(Point p) {
        // The comparisons are strict, so edges are outside. With left 10 and width 20, integer x
        // values 11 to 29 match.
        return (p.x > left && p.x < left + width && p.y > top && p.y < top + height);
    }

    public boolean containsBoth(Point p1, Point p2) {
        return (contains(p1) && contains(p2));
    }

}
