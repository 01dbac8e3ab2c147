package ir.bratevan.frameroid.widget.slider;

import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.sprite.BitmapKey;

/**
 * a view that holds a tag object along with its cached resource
 *
 * @param <T> the type of the object the widget holds
 */
public class TaggedView<T> extends BitmapKey {

    /**
     * This holds any object attached to the view. The view itself never reads it.
     */
    public  T item;

    public TaggedView(CacheKey res, float x, float y, T item) {
        super(res, x, y);
        this.item = item;
    }
}
