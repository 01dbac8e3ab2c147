/*
 * Holds an animation's parsed timing and the actors and backgrounds it refers to. The constructor
 * turns the total duration and the per-frame time strings into numbers and precomputes their
 * running totals. segments starts empty and is filled by the caller. The four reference sets are
 * created lazily, so callers reach them only through the getters.
 */
package ir.bratevan.android.kafshdoozak.util.animation3;

import ir.bratevan.android.kafshdoozak.entity.Actor;
import ir.bratevan.android.kafshdoozak.entity.CachedActor;
import ir.bratevan.android.kafshdoozak.entity.CachedScene;
import ir.bratevan.android.kafshdoozak.entity.Scene;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AnimationData {

    /**
     * duration of this whole animation
     */
    public final long duration;
    /**
     * time of each frame to show
     */
    public final Long[] frameTimes;
    /**
     * accumulative time to each frame in the whole animation
     */
    public final long[] cumulativeTimes;
    /**
     * number of frames in this animation
     */
    public final int frameCount;
    /**
     * segments of the animation, one for each stage of the file.
     */
    public final List<SceneHandle> segments;
    private Set<Actor> characters;
    private Set<Scene> backgrounds;
    private Set<CachedActor> externalCharacters;
    private Set<CachedScene> externalBackgrounds;

    /**
     * Throws NumberFormatException if duration or any time string is not a whole number; the
     * segments parameter carries the per-frame time strings, not the scene segments of the field.
     */
    public AnimationData(int frameCount, String duration, String[] segments) {
        this.frameCount = frameCount;
        this.duration = Long.parseLong(duration);
        this.frameTimes = new Long[segments.length];
        for (int i = 0; i < segments.length; i++) {
            frameTimes[i] = Long.valueOf(segments[i]);
        }
        this.cumulativeTimes = accumulate(frameTimes);
        this.segments = new ArrayList<>();
    }

    /**
     * Prefix sums of the frame times: times 100, 200, 50 give 100, 300, 350, so the last entry is
     * the combined length of all frames and an empty input gives an empty array.
     */
    private static long[] accumulate(Long[] unit) {
        long[] acc = new long[unit.length];
        long a = 0;
        for (int i = 0; i < unit.length; i++) {
            a += unit[i];
            acc[i] = a;
        }
        return acc;
    }

    /**
     * Each getter creates its set on the first call and then returns that same live set, so
     * anything added through it is kept on this object.
     */
    public Set<Actor> getCharacters() {
        if (characters == null) characters = new HashSet<>();
        return characters;
    }

    public Set<Scene> getBackgrounds() {
        if (backgrounds == null) backgrounds = new HashSet<>();
        return backgrounds;
    }

    public Set<CachedActor> getExternalCharacters() {
        if (externalCharacters == null) externalCharacters = new HashSet<>();
        return externalCharacters;
    }

    public Set<CachedScene> getExternalBackgrounds() {
        if (externalBackgrounds == null) externalBackgrounds = new HashSet<>();
        return externalBackgrounds;
    }
}
