package ir.bratevan.frameroid.engine.input;

/**
 * Told when an item is pressed and when the pointer that pressed it goes up (inside it or not).
 */
public interface ClickCallback<T> {
    void onPress(T item, float x, float y, int pointerId);

    void onTap(T item, boolean inside, float x, float y);
}
