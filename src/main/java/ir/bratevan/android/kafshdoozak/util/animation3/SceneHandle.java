/*
 * Holds one animation segment: its index, the size of its layer array, the actors drawn in it, an
 * optional background scene and a keyframe list that starts empty. The list itself stays open to
 * additions even though the field is final.
 */
package ir.bratevan.android.kafshdoozak.util.animation3;

import ir.bratevan.android.kafshdoozak.entity.Actor;
import ir.bratevan.android.kafshdoozak.entity.Scene;

import java.util.ArrayList;
import java.util.List;

public
class
        SceneHandle
{
    public final int index;
    public final int frameCount;
    public final Actor[] clips;
    public final Scene image;
    public final List<Keyframe> keyframes;

    public SceneHandle(
            final int index,
            final int frameCount,
            final Actor[] angles,
            final Scene image)
    {
        this.index = index;
        this.frameCount = frameCount;
        // The array is stored as given, not copied.
        this.clips = angles;
        this.image = image;

        keyframes = new ArrayList<Keyframe>();
    }
}
