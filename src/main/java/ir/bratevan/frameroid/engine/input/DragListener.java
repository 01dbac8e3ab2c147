package ir.bratevan.frameroid.engine.input;

/**
 * Told when an item of a slider starts, moves and ends being dragged.
 */
public interface DragListener<T extends ItemContainer> {
    void onDragStart(T item, float x, float y);

    void onDragMove(T item, float x, float y);

    void onDragEnd(T item, float x, float y);
}
