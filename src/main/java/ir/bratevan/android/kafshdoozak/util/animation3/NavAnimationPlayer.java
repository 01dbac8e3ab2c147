/*
 * Plays an animation made of segments, each with a background bitmap, sprite layers and an audio
 * track, moving and reordering the layers at keyframe times as the track plays. The constructor
 * parses the segments from the source's kaf file. play loads segment 0, repeated update calls
 * advance keyframes and move to the next segment when a track stops or its keyframes run out, and
 * render draws the current frame. elapsed plus the track position gives the time across the whole
 * animation, which getPosition turns into a percentage and setPosition turns back into a segment
 * and offset. The busy flag, taken by waitUntilIdle and cleared at the end of update, setPosition
 * and play, makes render skip drawing while segments are swapped.
 */
package ir.bratevan.android.kafshdoozak.util.animation3;

import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.entity.Actor;
import ir.bratevan.frameroid.bitmap.BitmapDecoder;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.BitmapSprite;
import ir.bratevan.frameroid.sprite.Loadable;
import ir.bratevan.frameroid.storage.FileStorage;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import static ir.bratevan.android.kafshdoozak.util.animation3.PlayState.*;

public class
        NavAnimationPlayer implements PlaybackController
{
    private static final String TAG = "NavAnimationPlayer";

    /**
     * Used by render when there is no keyframe; slots are drawn from 3 down to 0, so slot 0 ends
     * up on top.
     */
    private static final int[] DEFAULT_ORDER = {0,1,2,3};
    /**
     * Scale rows for the fallback keyframe built in loadSequence, one x,y pair per layer.
     */
    private static float[][] DEFAULT_SCALE = {{1f,1f},{1f,1f},{1f,1f},{1f,1f}};

    /**
     * Multiplied by the segment count in loadLibrary to give totalDuration.
     */
    private final int frameDuration = 225;

    private final ir.bratevan.android.kafshdoozak.util.AppSession context;
    private final ir.bratevan.android.kafshdoozak.util.animation2.AnimationData source;
    private final FileStorage fileSystem;
    private PlayState state;
    private AnimationData library;
    private MediaPlayer player;
    /**
     * Starts true, so render draws nothing until play, update or setPosition first clears it;
     * volatile so a clear on one thread is seen by a thread polling in waitUntilIdle.
     */
    private volatile boolean busy = true;
    /**
     * Sum of frameTimes for the segments before the current one.
     */
    private int elapsed = 0;
    private int sequenceIndex = 0;
    private int keyframeIndex = 0;
    private SceneHandle sequence;
    private Keyframe keyframe;
    private Bitmap image;
    private long totalDuration = 0;
    /**
     * Saved at the start of setPosition and restored at its end; getPosition also reads it.
     */
    private PlayState previousState;

    private Loadable[] layers;
    /**
     * Last computed percentage, returned unchanged when getPosition does not recompute it.
     */
    private float progress = 0f;

    public
    NavAnimationPlayer(ir.bratevan.android.kafshdoozak.util.AppSession context, ir.bratevan.android.kafshdoozak.util.animation2.AnimationData source)
    {
        this.context = context;
        this.source = source;
        this.fileSystem = context.context.getStorage();

        loadLibrary();
    }

    private
    void
    loadSequence(int index)
    {
        sequence = library.segments.get(index);

        // A segment without keyframes gets a fallback with the default order and unit scale, so
        // applyKeyframe and render always have a keyframe after this call.
        if (sequence.keyframes.size()>0)
            keyframe = sequence.keyframes.get(0);
        else     // default keyframe
            keyframe = new Keyframe(0, new int[]{0,1,2,3}, DEFAULT_SCALE);

        keyframeIndex = 0;
        sequenceIndex = index;
    }

    private
    void
    startAudio(int offset)
    {
        Log.i(TAG, "Starting animation musing from offset : "+offset);

        player = new MediaPlayer();

        try
        {
              // The track comes from the source frame at sequenceIndex, so loadSequence must run
              // before this call.
              player.setDataSource(context.context.getStorage().getFileName(source.getFrame(sequenceIndex)));
              player.prepare();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        catch (IOException e)
        {
            // On failure the new player is left unprepared and unstarted, so a later update in
            // PLAY sees isPlaying false and moves to the next segment.
            Log.e(TAG, "Could not open stream to animation track : "+sequenceIndex);
            return;
        }


        player.start();

        // Seeking after start lets setPosition resume part way into the track; MediaPlayer offsets
        // are in milliseconds.
        if (offset!=0)
            player.seekTo(offset);
    }

    private
    boolean
    advanceKeyframes(int time)
    {
        // Steps past each keyframe whose time is before the given track time; once the index
        // passes the end, keyframe stays on the last one. Example: times {0,500,1000} at 700 stop
        // at index 2 and return true while the audio plays; at 1200 the index reaches 3 and false
        // is returned. True means the segment should keep playing.
        while (
                keyframe.time < time &&
                keyframeIndex < sequence.keyframes.size()
                )
        {
            keyframeIndex++;

            if (keyframeIndex < sequence.keyframes.size())
                keyframe = sequence.keyframes.get(keyframeIndex);
        }

        // Is playback complete ?
        return keyframeIndex < sequence.keyframes.size() && player.isPlaying();
    }

    private
    void
    loadLayers()
    {
        int i = 0;
        SceneHandle handle = library.segments.get(sequenceIndex);

        if (handle.image!=null)
            image = BitmapDecoder.decodeScaled(handle.image, context.context);
        else
            image = null;

        // The array is sized by frameCount and slot i holds clip i; a null clip leaves a null
        // slot, which applyKeyframe, render and releasePlayer skip.
        layers = new Loadable[handle.frameCount];

        // Load all actors
        for ( Actor actor : handle.clips)
        {
            if (actor==null)
                layers[i] = null;
            else
            {
                layers[i] = new BitmapSprite(actor);
                layers[i].load(context.context);
            }
            i++;
        }
    }

    private
    void
    applyKeyframe()
    {
        // index counts only non-null layers, so scale row n goes to the n-th loaded layer: with
        // slots {A, null, B}, A gets row 0 and B row 1.
        int index = 0;

        for (Loadable s:layers)
        {
            if (s!=null)
            {
                s.setX(ScaleHelper.toPixels(keyframe.scale[index][0]));
                s.setY(ScaleHelper.toPixels(keyframe.scale[index][1]));
                index++;
            }
        }
    }

    private
    void
    releasePlayer()
    {
        // Frees the bitmaps and stops the player but keeps the references; the next loadLayers and
        // startAudio replace them.
        if (image!=null && !image.isRecycled())
            image.recycle();

        // Player and layers stay unset until the first loadLayers and startAudio.
        if (player!=null)
        {
            player.stop();
            player.release();
        }

        if (layers!=null)
        for (Loadable b : layers)
        {
            if (b != null)
                b.recycle();
        }
    }

    private
    void
    reloadImages()
    {
        // Rebuilds bitmaps after release or a seek; the background is decoded again from the
        // current sequence.
        if (sequence!=null && sequence.image!=null)
        {
            try
            {
                if (image!=null && !image.isRecycled())
                    image.recycle();
                image = BitmapDecoder.decodeScaled(sequence.image, context.context);
            }
            catch (Exception ex)
            {
                Log.e(TAG, "Could not init image");
            }
        }

        if (layers!=null)
        {
            // Each slot loads in its own try, so one failure, a null slot included, is logged and
            // the others still load.
            for (int i=0;i<layers.length;i++)
            {
                try
                {
                    layers[i].load(context.context);
                }
                catch (Exception ex)
                {
                    Log.e(TAG, "Could not init image");
                }
            }
        }
    }

    private
    void
    loadLibrary()
    {
        // If parsing fails, state stays INIT and library stays null, so render draws only the
        // background and play fails and returns false.
        state = INIT;

        InputStream input = null;
        Scanner scanner = null;

        try
        {
            input = fileSystem.openInput(source.getKafFile());

            scanner = new Scanner(input);

            // totalDuration below is the segment count times 225, for example 900 for 4 segments.
            library = AnimationLoader.load(scanner, context);

            // Calculate total durations
            totalDuration = library.segments.size() * frameDuration;

            state = IDLE;
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Could not init animation", ex);
        }
        finally
        {
            // Runs whether or not loading succeeded; an error while closing the stream is ignored.
            if (scanner!=null)
                scanner.close();

            if (input!=null)
            {
                try { input.close(); } catch (IOException e) { }
            }
        }
    }

    private
    void
    waitUntilIdle()
    {
        int i = 0;

        synchronized (this)
        {
            // Polls every 100 ms up to 1000 times, about 100 seconds, then takes busy whether or
            // not it was cleared. The monitor is held while sleeping, so only one caller polls at
            // a time; the methods that clear busy do so outside the lock.
            while (busy && i++<1000)
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            busy = true;
        }
    }

    @Override
    public
    float
    getPosition()
    {
        // Recomputed only in PLAY or when the state saved by the last seek was IDLE. When the
        // library duration is above twice totalDuration and the difference is above the track
        // position, totalDuration is taken off the divisor. Example: duration 10000, 4 segments
        // (900), elapsed 3000, position 2000: 10000 > 1800 and 9100 > 2000, so progress is 100 *
        // 5000 / 9100, about 54.9.
        if (state == PLAY || previousState == IDLE)
        {
            progress = 100f * ((float) elapsed + player.getCurrentPosition()) / library.duration;
            float total = library.duration;

            if (total > (2*totalDuration) && total - totalDuration > player.getCurrentPosition())
                total = total - totalDuration;

            progress = 100f * ((float) elapsed + player.getCurrentPosition()) / total;
        }

        return progress;
    }

    @Override
    public
    void
    setPosition(float percentage)
    {
        // Wait until no operation is carried on the animation player
        previousState = state;

        waitUntilIdle();

        state = SEEK_BACK;

        Log.i(TAG, "Seeking : "+percentage+" %");

        try
        {
            long position = (long) (library.duration/100f*percentage);

            // The loop stops at the first segment whose cumulativeTimes entry is not below the
            // target, or at the last segment, adding earlier frameTimes into elapsed. Example:
            // frameTimes {3000,4000,3000}, cumulativeTimes {3000,7000,10000}, duration 10000, 50%:
            // position 5000 passes i=0, stops at i=1 with elapsed 3000, and the track is seeked to
            // 2000.
            int i=-1;
            elapsed = 0;

            do
            {
                i++;

                if (i>0)
                    elapsed += library.frameTimes[i-1];
            }
            while (position > library.cumulativeTimes[i] && i<library.frameTimes.length-1);

            long currentPosition = position - elapsed;

            Log.i(TAG, "Seeking : "+i+" Sequence index , time : "+currentPosition);

            // A different segment is rebuilt from scratch, and its track is paused again if
            // playback was not running before the seek.
            if (sequenceIndex != i)
            {
                releasePlayer();
                loadSequence(i);
                loadLayers();
                startAudio((int)currentPosition);
                if (previousState != PLAY && player.isPlaying())
                    player.pause();
                advanceKeyframes((int) currentPosition);
                reloadImages();
            }
            else
            {
                // Just modify keyframe and seek the player
                keyframe = sequence.keyframes.get(0);
                // Keyframes only move forward, so the search starts again from the first one
                // before it advances to the new time.
                keyframeIndex = 0;
                player.seekTo((int) currentPosition);
                advanceKeyframes((int) currentPosition);
            }

            applyKeyframe();
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Could not seek to "+percentage, ex);
        }

        // Return to original state
        if (previousState == FINISHED)
            previousState = IDLE;

        // A finished animation was turned into IDLE just above, so seeking after the end leaves it
        // paused at the new spot; clearing busy lets render and update run again.
        state = previousState;
        busy = false;
    }

    public
    void
    render(Canvas2 canvas)
    {
        if (!busy)
        {
            // Layers are drawn from the last order entry to the first, so order[0] is painted last
            // and sits on top; SEEK_BACK has no case and draws nothing.
            int[] order = keyframe!=null ? keyframe.order : DEFAULT_ORDER;

            switch (state)
            {
                case INIT:

                    if (image==null)
                        canvas.drawBackground();
                    else
                        canvas.drawBitmap(image, 0, 0);

                    break;

                case IDLE:

                    if (image==null)
                        canvas.drawBackground();
                    else
                        canvas.drawBitmap(image, 0, 0);

                    for (int i=order.length-1;i>=0;i--)
                        if (layers[order[i]]!=null)
                            layers[order[i]].draw(canvas);
                    break;

                case PLAY:
                case FINISHED:

                    if (image==null)
                        canvas.drawBackground();
                    else
                        canvas.drawBitmap(image, 0, 0);

                    for (int i=order.length-1;i>=0;i--)
                        if (layers[order[i]]!=null)
                            layers[order[i]].draw(canvas);
                    break;
            }
        }
    }

    @Override public PlayState getState()
    {
        return state;
    }

    public AnimationData getLibrary(){return library;}

    public
    void
    update()
    {
        waitUntilIdle();

        if (state == PLAY)
        {
            // When the track has stopped, keyframes are not advanced; otherwise advancing returns
            // false once the last keyframe time is passed, and that also moves on.
            if (!player.isPlaying() || !advanceKeyframes(player.getCurrentPosition()))
            {
                Log.i(TAG, "Switching to next track");

                if (sequenceIndex<library.segments.size()-1)
                {
                    // The finished segment's time is added before switching, so elapsed stays the
                    // sum of the earlier segments.
                    elapsed += library.frameTimes[sequenceIndex];

                    releasePlayer();
                    loadSequence(sequenceIndex + 1);

                    // A layer load failure is logged and the next track still starts.
                    try {
                        loadLayers();
                    } catch (Exception e) {
                        Log.e(TAG, "Could not switch to next track", e);
                    }

                    startAudio(0);
                }
                else
                {
                    // all tracks are played
                    state = FINISHED;
                }
            }

            // Also runs after a switch, placing the new segment's layers at its first keyframe.
            applyKeyframe();
        }

        busy = false;
    }

    public
    boolean
    play()
    {
        // Always starts from segment 0. Load errors are logged and play returns false without
        // entering PLAY.
        busy = true;

        Log.i(TAG, "Started playing animation");
        // busy was set directly and not through waitUntilIdle, so render skips frames while
        // segment 0 loads.
        elapsed = 0;
        keyframeIndex = 0;


        try
        {
            releasePlayer();
            loadSequence(0);
            loadLayers();
            startAudio(0);
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Could not start animation", ex);
            busy = false;
            return false;
        }

        state = PLAY;
        busy = false;
        return true;
    }

    public
    void
    restore()
    {
        // Counterpart of release: the bitmaps are decoded again and the track restarts unless
        // playback was paused or finished.
        reloadImages();

        if (player!=null && state!=IDLE && state!=FINISHED)
            player.start();
    }

    public
    void
    release()
    {
        // Frees the bitmaps and pauses the audio but keeps the player so restore can bring both
        // back; dispose is the call that stops and releases it.
        if (image!=null)
            image.recycle();

        if (layers!=null)
        {
            for (int i=0;i<layers.length;i++)
            {
                if (layers[i]!=null)
                    layers[i].recycle();
            }
        }

        if (player!=null)
            player.pause();
    }

    public
    void
    pause()
    {
        if (player!=null)
            player.pause();

        // In IDLE, render still draws the layers, but update stops advancing them.
        state = IDLE;
    }

    public
    void
    resume()
    {
        if (player!=null)
            player.start();

        state = PLAY;
    }

    public
    void
    dispose()
    {
        // Stops and releases the player and recycles all bitmaps.
        releasePlayer();
        Log.i(TAG, "Animation renderer disposed");
    }

    public PlayState getPreviousState() {
        return previousState;
    }

}
