/*
 * Wraps an Actor as a BitmapKey placed at the given coordinates, keeping the Actor so the recorder
 * can read its name and decode its thumbnail.
 */
package ir.bratevan.android.kafshdoozak.util.recorder;

import ir.bratevan.android.kafshdoozak.entity.Actor;
import ir.bratevan.frameroid.sprite.BitmapKey;

public class AnimationActor extends BitmapKey {
    private Actor sprite;

    public AnimationActor(Actor sprite, float x, float y) {
        super(sprite, x, y);
        this.sprite = sprite;
        focused = true;
    }

    public Actor getSprite() {
        return sprite;
    }
}
