package ir.bratevan.android.kafshdoozak.util.animation3;

/**
 * Enum containing possible states for animation playback.
 */
public enum PlayState {
    /**
     * Declaration order fixes ordinal(); reordering changes ordinals and compareTo results.
     */
    IDLE,
    INIT,
    PLAY,
    SEEK_BACK,
    FINISHED
}
