/*
 * Records the positions of the stage's actors over time into a temporary text file, split into
 * segments that pause and resume bound, and then builds a named .kaf animation file. start opens
 * the temp writer, takes a JPEG snapshot and calls startRecording, which writes a stage block and
 * starts a SegmentRecorder on a numbered temp segment file. While recording, flushFrame appends
 * timestamped frames of actor indices and coordinates, skipping repeats; pause ends the segment
 * and stores its duration, and resume starts a new one. finish pauses, closes the temp writer,
 * writes the final file as headers followed by the temp content, and copies the segment files and
 * snapshot under the animation's name. The writer exists only from start until finish or release.
 */
package ir.bratevan.android.kafshdoozak.util.recorder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.entity.Resource;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.sprite.LoadingScreen;
import ir.bratevan.frameroid.app.FrameroidApp;
import ir.bratevan.frameroid.bitmap.BitmapDecoder;
import ir.bratevan.frameroid.core.ImageRequest;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.core.SegmentRecorder;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.storage.FileStorage;
import ir.bratevan.frameroid.storage.StorageLocation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * This is the animation recorder customized for kafshdoozak
 *
 * It saves a segmented animation file, headed by its format version number
 * <p>
 * Current format: 2.1.0
 * </p>
 * 2.1.0:
 * - Innovated the possibility of dummy actors
 * </p>
 * 2.0.0: <br/>
 * - base format
 * </p>
 */
public class AnimationRecorder implements Recorder {

    private static final String TAG = AnimationRecorder.class.getName();

    /**
     * First line of every .kaf file written by writeAnimationFile; it holds the newest format
     * version, giving "version:2.1.0".
     */
    public static final String HEADER = "version:" + FormatVersion.V_2_1_0.getVersion();
    /**
     * Size of the animation snapshot
     */
    public static final int WIDTH = (int) ScaleHelper.toPixels(250), HEIGHT = (int) ScaleHelper.toPixels(150);

    /**
     * Edge length in pixels of each actor thumbnail drawn on the snapshot, converted from 50
     * scaled units as WIDTH and HEIGHT are.
     */
    public static final int THUMB_SIZE = (int) ScaleHelper.toPixels(50);

    /**
     * Output stream writer to write animation to
     */
    private OutputStreamWriter writer;

    /**
     * The engine
     */
    private final FrameroidApp engine;

    /**
     * The stage to be recorded
     */
    private final Stage stage;

    private final LoadingScreen options;
    /**
     * Recording flag
     */
    private boolean recording = false;

    /**
     * Starting millisecond of the recording segment
     */
    private long segmentStartMillis = 0;

    /**
     * Keeps the total time of all animation segments
     */
    private long totalMillis = 0;

    /**
     * Keeps the number of segment files saved, used for temp file allocation and naming
     */
    private int frameCount = 0;

    /**
     * Keeps the last frame saved, so that duplicate frames won't be saved
     */
    private StringBuffer lastFrame = new StringBuffer("EMPTY");

    /**
     * The files used on the hardware: the temporary animation file and the snapshot
     */
    private CacheKey snapshotFile, tempAnimationFile;

    /**
     * Per-Segment duration information
     */
    private List<Long> segmentDurations;

    /**
     * Has the recorder been started?
     * To prevent operations on the writer before start() creates it
     */
    private boolean started = false;
    /**
     * Recorder for the current segment's temp file; startSegment creates it, and pause stops it
     * and sets it back to null.
     */
    private SegmentRecorder segmentRecorder;

    /**
     * @param session the context wrapper
     */
    public AnimationRecorder(AppSession session, LoadingScreen options){
        // The session's context serves as the engine that supplies storage, and its hub is the
        // stage whose actors and background are recorded.
        this.engine = session.context;
        this.stage = session.hub;
        // Gets one entry per ended segment, in order; writeAnimationFile joins them into the times
        // line.
        segmentDurations = new ArrayList<Long>();
        this.options = options;
   }

    /**
     * Get a temporary file for a segment, later copied next to the animation file on finishing the recording
     * @param frame segment number
     * @return the local file
     */
    private ImageRequest tempFrameFile(int frame){
        // Segment n maps to /animations/temp/tempAnimation__n.amrr, so segment 0 gives
        // tempAnimation__0.amrr; saveFrames rebuilds the same paths to copy them.
        return new ImageRequest("/animations/temp/tempAnimation__" + frame + ".amrr",
                StorageLocation.EXT_FILE, true);
    }

    /**
     * Appends all ten entries of actorIndices, empty slots included, joined by @ and ended by a
     * newline, so indices 3, 0, 1, ... give "3@0@1@...\n".
     */
    private void writeIndices(StringBuffer frame){
        boolean firstTime = true;
        for(int i: stage.actorIndices){
            // The separator goes before every index except the first, so there is no leading or
            // trailing @.
            if(!firstTime) frame.append("@");
            else firstTime = false;
            frame.append(i);
        }
        frame.append('\n');
    }

    /**
     * Writes the animation into the animation file
     * @param animName name of the animation, used to keep the animation file as this name.kaf
     */
    private void writeAnimationFile(String animName){
        boolean firstTime = true;

        ImageRequest file = new ImageRequest("/animations/" + animName + ".kaf", StorageLocation.EXT_FILE, true);
        try{
            OutputStream stream = engine.getStorage().openOutput(file);
            OutputStreamWriter writer = new OutputStreamWriter(stream);
            writer.write(HEADER + "\n");
            writer.write("total:" + totalMillis + "\n");
            StringBuilder content = new StringBuilder("times:");
            // Durations are joined in pause order, so segments of 1200 and 3400 ms give
            // "times:1200@3400".
            for(long duration: segmentDurations){
                if(firstTime) firstTime = false;
                else content.append("@");
                content.append(duration);
            }
            writer.write(content.append("\n").toString());
            writer.write("--END-HEADERS--");
            writer.write("\n");
            FileStorage storage = engine.getStorage();
            // finish has already closed the temp writer, so every stage block, frame and segment
            // marker in the temp file is copied after the headers.
            InputStream inputStream = storage.openInput(tempAnimationFile);
            Scanner scanner = new Scanner(inputStream);
            // nextLine strips line endings, so each copied line gets its newline back.
            while(scanner.hasNextLine())
                writer.write(scanner.nextLine() + "\n");
            writer.close();
            stream.close();
            scanner.close();
            inputStream.close();
            storage.exists(tempAnimationFile);
        }catch (Exception ex){
            // Failures are only logged; finish still goes on to saveFrames.
            Log.e(TAG, "Could not finish animation file", ex);
        }
    }

    /**
     * Saves the recorded segment files and the snapshot into the animation
     * @param animName name of the animation, used to keep them as name__0.amrr
     */
    private void saveFrames(String animName){
        // frameCount counts the segments started, so indices 0 to frameCount-1 cover every temp
        // segment, and each one is copied to /animations/<name>__i.amrr.
        for(int i = 0; i < frameCount; i++){
            ImageRequest temp = tempFrameFile(i);
            ImageRequest animFile = new ImageRequest("/animations/" + animName +"__" + i + ".amrr",
                    StorageLocation.EXT_FILE, true);

            engine.getStorage().copyFile(temp, animFile);
        }
        ImageRequest snapshot = new ImageRequest("/animations/" + animName + ".jpgg", StorageLocation.EXT_FILE, true);


        // The snapshot taken in start is stored as <name>.jpgg next to the animation file.
        engine.getStorage().copyFile(snapshotFile, snapshot);
    }

    /**
     * Takes a snapshot on the stage and keeps it as a jpg file
     */
    private void takeSnapshot(){
        Log.i(TAG, "taking snapshot");
        snapshotFile = new ImageRequest("/animations/temp/tempAnimation.jpgg", StorageLocation.EXT_FILE, true);
        try{
            Resource background = stage.background;
            // The canvas is WIDTH by HEIGHT; with no background it is filled black, otherwise the
            // background decoded at that size is drawn at the origin.
            Bitmap drawoon = Bitmap.createBitmap(WIDTH,
                    HEIGHT, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(drawoon);
            if(background == null)
                canvas.drawRGB(0, 0, 0);
            else{
                Bitmap bitmap =
                        BitmapDecoder.decodeSized(background, engine, WIDTH, HEIGHT);
                canvas.drawBitmap(bitmap, 0, 0, null);
                bitmap.recycle();
            }
            // Null slots are skipped, so empty positions leave no mark on the snapshot.
            for(AnimationActor actor: stage.actors){
                if(actor != null){
                    Bitmap bitmap = BitmapDecoder.decodeSized(actor.getSprite(), engine,
                            THUMB_SIZE, THUMB_SIZE);

                    // Stage coordinates are divided by 4 before conversion to pixels, to fit the
                    // smaller snapshot; a stage x of 400 is drawn at toPixels(100).
                    float x = stage.toAnimX(actor.getX()) / 4;
                    float y = stage.toAnimY(actor.getY()) / 4;

                    canvas.drawBitmap(bitmap, ScaleHelper.toPixels(x), ScaleHelper.toPixels(y), null);
                    bitmap.recycle();
                }
            }
            OutputStream stream;
            stream = engine.getStorage().openOutput(snapshotFile);
            drawoon.compress(Bitmap.CompressFormat.JPEG, 60, stream);
            stream.close();
            drawoon.recycle();
            System.gc();
        }catch (IOException ex){
            Log.e(TAG, "Error on creating snapshot from animation's first frame",  ex);
        }
    }

    private synchronized void startSegment(){
        // The index is read before frameCount is incremented, so the first segment uses 0,
        // matching the loop in saveFrames.
        ImageRequest file = tempFrameFile(frameCount);
        segmentRecorder = new SegmentRecorder(engine.getStorage().getFileName(file));
        segmentRecorder.start();
        frameCount++;
    }

    /**
     * Writes the stage's current elements (than can be changed during the animation)
     * This is before the animation starts!
     */
    private void writeStageHeader(){
        // Runs at the start of every segment, so the temp file holds a --STAGE-- block before each
        // --ANIMATION-- section.
        try {
            Resource background = stage.background;
            writer.write("--STAGE--\n");
            if (background != null){
                writer.write("BACKGROUND:" + background.getName() + "\n");
            }
            StringBuilder builder = new StringBuilder();
            // Every slot is written, with --DUMMY-- for null ones, so the name lines match
            // CHARS_NUM and each actor keeps its slot position.
            for(AnimationActor actor: stage.actors){
                if(actor != null){
                        builder.append(actor.getSprite().getName());
                        builder.append("\n");
                } else {
                    builder.append("--DUMMY--");
                    builder.append("\n");
                }
            }
            // The count is the array length, ten, however many slots hold actors.
            writer.write("CHARS_NUM:" + stage.actors.length);
            writer.write("\n");
            writer.write(builder.toString());
            writer.write("--ANIMATION--\n");
        } catch (IOException ex){
            Log.e(TAG, "Exception occurred in appending stage director", ex);
        }
    }

    @Override
    public synchronized void finish(String animName) {
        // pause ends the open segment and stores its duration before the writer closes; if
        // recording is already paused it returns false and changes nothing.
        pause();
        try{
            // Closing the writer first flushes its buffered text so writeAnimationFile can read
            // the whole temp file.
            writer.close();
            writeAnimationFile(animName);
            saveFrames(animName);
        } catch(IOException ex){
            Log.e(TAG, "Could not finish animation recording", ex);
        }
        writer = null;
    }

    @Override
    public synchronized void flushFrame(boolean force){
        // Nothing is written while paused or before start.
        if(!recording) return;
        // Timestamps count from the start of the segment; calls less than 10 ms into a segment are
        // dropped, even forced ones.
        long time = System.currentTimeMillis() - segmentStartMillis;
        if(time < 10)
            return;
        //now flush frame
        try{
            StringBuilder content = new StringBuilder();
            StringBuffer frame = new StringBuffer();
            content = content.append(time).append("\n");
            // A frame is the index line followed by one x@y line in stage coordinates for each
            // visible actor that is not null.
            writeIndices(frame);

            for(AnimationActor visual: stage.actors){
                if(visual != null && visual.isVisible()){
                    frame.append(stage.toAnimX(visual.getX()));
                    frame.append("@");
                    frame.append(stage.toAnimY(visual.getY()));
                    frame.append("\n");
                }
            }

            // Only the frame text is compared, not the timestamp, so an unchanged stage writes
            // nothing unless forced; lastFrame starts as "EMPTY", which can never equal a frame,
            // so the first frame is always written.
            if(force || !lastFrame.toString().equals(frame.toString())){
                // Each record is a timestamp line followed by the frame lines.
                writer.write(content.toString());
                writer.write(frame.toString());
                lastFrame = frame;
            }
        }catch (IOException ioex){
            Log.e(TAG, "IOException in flushing frame", ioex);
        }
    }

    @Override
    public synchronized boolean start(){
        // Refused only while a segment is recording.
        if(recording) return false;
        tempAnimationFile = new ImageRequest("/animations/temp/tempAnimation.kaf", StorageLocation.EXT_FILE, true);
        try{
            OutputStream stream = engine.getStorage().
                    openOutput(tempAnimationFile);
            writer = new OutputStreamWriter(stream);

            // The snapshot shows the stage as it is before any frame is recorded.
            takeSnapshot();

            // Lets release know a writer exists; it is set before startRecording, so it stays true
            // even if that call fails.
            started = true;

            startRecording();
        }catch (Exception e){
            Log.e(TAG, "Could not start recorder", e);
            return false;
        }
        return true;
    }

    @Override
    public synchronized boolean pause() {
        if(!recording) return false;
        // A forced frame records the final positions of the segment.
        flushFrame(true);
        long segTime = System.currentTimeMillis() - segmentStartMillis;
        // A segment shorter than one second is padded: pausing at 300 ms sleeps a second and
        // forces another frame stamped about 1300 ms.
        if(segTime < 1000){
            try{
                Thread.sleep(1000);
            }catch (InterruptedException ex){
                Log.e(TAG, "animation record pause interrupted", ex);
            }
          flushFrame(true);
        }
        recording = false;
        segmentRecorder.pause();

        // The duration is measured before the following one-second sleep, so that sleep is not
        // counted in totalMillis.
        long segmentTime = System.currentTimeMillis() - segmentStartMillis;

        try{
            Thread.sleep(1000);
        } catch (InterruptedException ex){
            //ignore
        }

        totalMillis += segmentTime;
        segmentDurations.add(segmentTime);
        segmentRecorder = null;
        try{
            // A marker line closes each segment in the temp file, after its last frame.
            writer.write("--END-OF-ANIMATION-SEGMENT--");
            writer.write("\n");
        } catch(Exception ex){
            Log.e(TAG, "Could not write into the stream", ex);
        }
        return true;
    }

    @Override
    public synchronized boolean resume() {
        // Refused while recording; otherwise a fresh stage block and a new segment begin.
        if(recording) return false;
        startRecording();
        return true;
    }

    @Override
    public long getTotalTime() {
        // Holds only segments that pause has ended; a segment still recording is not included.
        return totalMillis;
    }


    @Override
    public void release() {
        // Does nothing unless start got far enough to set started.
        if(!started) return;
        // pause does nothing if recording is already paused.
        pause();
        try{
            writer.close();
        } catch (Exception ex){
            Log.e(TAG, "Could not terminate AnimationRecorder", ex);
        }
        writer = null;
    }

    protected synchronized void startRecording(){
        // The stage block is written, then a 500 ms sleep passes before the segment clock starts,
        // so that sleep is not part of the segment's time.
        writeStageHeader();
        try{
            Thread.sleep(500);
        } catch (Exception ex){
            Log.e(TAG, "Exception occurred while sleeping", ex);
        }
        segmentStartMillis = System.currentTimeMillis();
        startSegment();
        // Set last, so flushFrame writes nothing until the segment recorder is running.
        recording = true;
    }
}
