/*
 * Items that acquire resources in load from a Renderer, free them in recycle, and report which
 * state they are in through isRecycled.
 */
package ir.bratevan.frameroid.sprite;

import ir.bratevan.frameroid.engine.input.ItemContainer;
import ir.bratevan.frameroid.render.Renderer;

public interface Loadable extends ItemContainer {
    public void load(Renderer loader);

    public void recycle();

    public boolean isRecycled();

}
