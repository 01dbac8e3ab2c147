package ir.bratevan.frameroid.engine.input;

import ir.bratevan.frameroid.core.TouchListener;

/**
 * A touchable container of items.
 */
public interface Activatable<T extends ItemContainer> extends TouchListener {
    void add(T item);

    void add(int index, T item);
}
