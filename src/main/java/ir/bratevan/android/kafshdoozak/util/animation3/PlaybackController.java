package ir.bratevan.android.kafshdoozak.util.animation3;

/**
 * implemented by objects whose playback state and position can be queried and set.
 */
public interface PlaybackController {

    /**
     * Only the position is settable; state is read-only through this interface.
     */
    PlayState getState();

    float getPosition();

    void setPosition(float v);
}
