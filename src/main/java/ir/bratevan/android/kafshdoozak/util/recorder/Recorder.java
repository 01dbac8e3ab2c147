package ir.bratevan.android.kafshdoozak.util.recorder;

/**
 * Interface for all animation recorder classes
 */
public interface Recorder {

    /**
     * Starts recording an animation
     * @return true if the animation was startable, false otherwise (if already started for instance)
     */
    boolean start();

    /**
     * Finishes the recording of the animation
     * @param name name of the animation, will be used for saving
     */
    void finish(String name);

    /**
     * Flushes a slide to the recording, if forced, the slide will be flushed, even if it equals the last slide
     * @param force flush it anyway?
     */
    void flushFrame(boolean force);

    /**
     * Pauses the recording of an animation
     * @return true if the recording was pausable, false if it was already paused
     */
    boolean pause();

    /**
     * Resumes the recording of an animation
     * @return true  if the recording was resumable, false if it was already not paused
     */
    boolean resume();

    /**
     * Gets the total time of an animation thus recorded
     * @return total time of animation in milliseconds,
     */
     long getTotalTime();

    /**
     * Cleans up and releases any object hold by the recorder
     */
    void release();
}
