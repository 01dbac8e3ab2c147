/*
 * Base for containers that keep an ordered list of items plus a list of click listeners. add
 * inserts items, and addListener registers callbacks that subclasses such as TouchDispatcher
 * notify.
 */
package ir.bratevan.frameroid.sprite;

import ir.bratevan.frameroid.engine.input.Activatable;
import ir.bratevan.frameroid.engine.input.ClickCallback;
import ir.bratevan.frameroid.engine.input.DragListener;
import ir.bratevan.frameroid.engine.input.ItemContainer;

import java.util.ArrayList;
import java.util.List;

public abstract class SpriteContainer<T extends ItemContainer> implements Activatable<T> {
    protected List<T> items;
    protected List<ClickCallback<T>> listeners;
    protected List<DragListener<T>> removeListeners;

    {
        items = new ArrayList<>();
        listeners = new ArrayList<>();
        removeListeners = new ArrayList<>();
    }

    public List<T> getItems() {
        // Returns the live list, so any change made through it is seen by the container.
        return items;
    }


    @Override
    public void add(int index, T element) {
        this.items.add(index, element);
    }

    @Override
    public void add(T element) {
        this.items.add(element);
    }


    public void addListener(ClickCallback<T> listener) {
        listeners.add(listener);
    }

}
