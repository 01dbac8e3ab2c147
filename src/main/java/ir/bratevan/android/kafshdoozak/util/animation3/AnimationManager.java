/*
 * Reads the header of an animation's kaf file, resolves the actors and background it names, and
 * renders a small JPEG preview of the first frame. load parses headers up to --ANIMATION--,
 * prefetches any unresolved items through CacheHelper, then calls saveSnapshot with the same
 * Scanner, which reports the outcome through the LoadCallback. validate rereads the same file's
 * headers to count the times entries and checks that a file exists for each. Both methods locate
 * the file through source, set by the constructor or setSource.
 */
package ir.bratevan.android.kafshdoozak.util.animation3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.entity.Actor;
import ir.bratevan.android.kafshdoozak.entity.CachedActor;
import ir.bratevan.android.kafshdoozak.entity.CachedScene;
import ir.bratevan.android.kafshdoozak.entity.Scene;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.cache.CacheHelper;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozak.util.animation2.AnimationData;
import ir.bratevan.android.kafshdoozak.util.recorder.AnimationActor;
import ir.bratevan.frameroid.bitmap.BitmapDecoder;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.core.ImageRequest;
import ir.bratevan.frameroid.core.callback.Callback;
import ir.bratevan.frameroid.storage.FileStorage;
import ir.bratevan.frameroid.storage.StorageLocation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

public class AnimationManager {
    static final String TAG = AnimationManager.class.getName();
    /**
     * Fetched again from the session at the start of load and validate.
     */
    private FileStorage storage;
    private AnimationData source;

    public AnimationManager(AnimationData src) {
        this.source = src;
        storage = AppSession.getInstance().context.getStorage();
    }

    /**
     * Reads comNum x@y lines from sc, places characters.get(q) at each, and draws the background
     * and actors onto a 400 by 240 canvas saved as a JPEG. characters must hold at least comNum
     * entries. IOException and ArrayIndexOutOfBoundsException are caught here and reported as
     * onResult(false, null).
     */
    final void saveSnapshot(Scanner sc, int comNum, ArrayList<Actor> characters, Scene context, final LoadCallback c) {
        try {
            Log.i(TAG, "making snapshot");
            float[][] coords;
            String[] temp;

            coords = new float[comNum][2];
            AnimationActor[] comp = new AnimationActor[comNum];
            for (int q = 0; q < comNum; q++) {
                temp = sc.nextLine().split("@");
                coords[q] = new float[2];
                coords[q][0] = Float.parseFloat(temp[0]);
                coords[q][1] = Float.parseFloat(temp[1]);

                comp[q] = new AnimationActor(characters.get(q), 80, 80);
                comp[q].setPosition(coords[q][0], coords[q][1]);
            }

            // make snap shot

            ImageRequest request;
            OutputStream snapShotOut;
            // Every call writes to this same request path.
            request = new ImageRequest("/animations/temporarySnapShot" + ".jpgg", StorageLocation.EXT_FILE, true);
            Bitmap collector = Bitmap.createBitmap(400, 240, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(collector);

            Bitmap temp1;
            // Without a background the canvas is filled black; otherwise the scene is decoded at
            // the canvas size and drawn at the origin. Each decoded bitmap is recycled right after
            // drawing to free its pixels early.
            if (context == null) {
                canvas.drawRGB(0, 0, 0);
            } else {
                temp1 = BitmapDecoder.decodeSized(context, AppSession.getInstance().context, 400, 240);
                canvas.drawBitmap(temp1, 0, 0, null);
                temp1.recycle();
            }

            for (AnimationActor tempc : comp) {
                if (tempc != null) {
                    temp1 = BitmapDecoder.decodeSized(tempc.getSprite(), AppSession.getInstance().context, 80, 80);
                    // Positions are divided by 2.5, so an actor at x 500 is drawn at pixel 200 of
                    // the 400-pixel-wide canvas.
                    canvas.drawBitmap(temp1, tempc.getX() / 2.5f, tempc.getY() / 2.5f, null);
                    temp1.recycle();
                }
            }

            snapShotOut = AppSession.getInstance().context.getStorage().openOutput(request);
            // JPEG at quality 60; the stream is closed before success is reported.
            collector.compress(Bitmap.CompressFormat.JPEG, 60, snapShotOut);
            snapShotOut.close();
            collector.recycle();
            System.gc();
            c.onResult(true, request);
            Log.i(TAG, "snapShot taken Successfully");
        } catch (IOException e) {
            c.onResult(false, null);
            Log.e(TAG, "Error on creating snapshot from animation's first frame", e);
        } catch (ArrayIndexOutOfBoundsException e) {
            c.onResult(false, null);
            Log.e(TAG, "Array Index Out Of Bounds Exception in taking snapshot", e);
        }
    }

    public void setSource(AnimationData source) {
        this.source = source;
    }

    /**
     * loads animation and calls the callback after loading is completed.
     *
     * @param c callback must be called after loading is finished or encounters errors.
     */
    public void load(final LoadCallback c) {
        // Unresolved names become ready placeholders stored as external files. If any placeholder
        // exists, the snapshot is made inside the prefetch callback, which then closes the
        // Scanner; otherwise it is made at once. An exception thrown during parsing is reported as
        // onResult(false, null).
        Log.i(TAG, "start loading animation");
        Set<CachedActor> cachedCharacters;
        Set<CachedScene> cachedTracks;
        cachedCharacters = new HashSet<>();
        cachedTracks = new HashSet<>();
        storage = AppSession.getInstance().context.getStorage();
        Scanner openScanner = null;
        try {
            String comName;
            String tempName;
            String trim;
            InputStream animationStream;
            // loading data from kaf file

            final ArrayList<Actor> characters = new ArrayList<>();
            animationStream = storage.openInput(source.getKafFile());
            final Scanner sc = new Scanner(animationStream);
            openScanner = sc;
            // context and contNum keep null and 0 when the header has no background or CHARS_NUM
            // line, which gives a black snapshot with no actors.
            Scene context = null;
            int contNum = 0;
            //extract data from header section
            trim = sc.nextLine();

            // A do-while, so the first header line is always examined; the loop also stops if
            // input runs out before the marker.
            do {
                if (trim.startsWith("BACKGROUND:") || trim.startsWith("BACK:")) {
                    tempName = trim.split(":")[1];
                    context = AppSession.getInstance().bridge.findScene(tempName);
                    if (context == null) {
                        context = new CachedScene();
                        context.setReady(true);
                        context.setName(tempName);
                        context.setStorageType(StorageLocation.EXT_FILE);
                        cachedTracks.add((CachedScene) context);
                    }
                } else if (trim.startsWith("CHARS_NUM:")) {
                    int charsNum = Integer.parseInt(trim.split(":")[1]);
                    List<String> componentNames = new ArrayList<>();
                    // number of characters that are not dummies
                    contNum = charsNum;
                    for (int q = 0; q < charsNum; q++) {
                        comName = sc.nextLine();
                        // Dummies are left out of characters, so list index q is the q-th real
                        // actor, in the same order as the coordinate lines saveSnapshot reads.
                        if (comName.equals("--DUMMY--")) {
                            contNum--;
                        } else {
                            componentNames.add(comName);
                            Actor tempc = AppSession.getInstance().bridge.findActor(comName);
                            if (tempc != null) {
                                characters.add(tempc);
                            } else {
                                tempc = new CachedActor();
                                characters.add(tempc);
                                ((CachedActor) tempc).setName(comName);
                                ((CachedActor) tempc).setStorageType(StorageLocation.EXT_FILE);
                                ((CachedActor) tempc).setReady(true);
                                cachedCharacters.add((CachedActor) tempc);
                            }
                        }
                    }
                }
                trim = sc.nextLine();
            } while (sc.hasNext() && !trim.equals("--ANIMATION--"));

            //extract data from animation section
            sc.nextLine();
            // This leaves sc at the lines saveSnapshot parses as coordinates.
            sc.nextLine();// two lines of the animation section are skipped here.
            if (cachedTracks.size() > 0 || cachedCharacters.size() > 0) {
                // Copies that the anonymous callback can capture.
                final int finalContNum = contNum;
                final Scene finalContext = context;
                // The Scanner stays open during the asynchronous prefetch and is closed in the
                // callback's finally block, so this path must not close it.
                CacheHelper.prefetchMissing(cachedCharacters, cachedTracks, null, new Callback<TaskResult>() {
                    @Override
                    public void accept(TaskResult s) {
                        try {
                            // Only a SUCCESS status leads to a snapshot; any other status is
                            // reported as a failure.
                            switch (s.getStatus()) {
                                case SUCCESS:
                                    saveSnapshot(sc, finalContNum, characters, finalContext, c);
                                    break;
                                default:
                                    Log.i(TAG, "error in loading animation file");
                                    c.onResult(false, null);
                                    break;
                            }
                        } finally {
                            sc.close();
                        }
                    }
                });
            } else {
                saveSnapshot(sc, contNum, characters, context, c);
                sc.close();
            }


        } catch (Exception e) {
            Log.e(TAG, "error in loading animation file" + e.getMessage(), e);
            // openScanner lets this block close a Scanner that was created inside the try.
            if (openScanner != null) {
                openScanner.close();
            }
            c.onResult(false, null);
        }
    }

    /**
     * Returns true only when the header up to --END-HEADERS-- has a times: line with at least one
     * entry and a file exists for each of the first that many frame keys of source; any exception
     * is logged and yields false.
     */
    public boolean validate() {
        boolean result = false;
        storage = AppSession.getInstance().context.getStorage();
        Scanner sc = null;
        try {
            InputStream animationStream;
            animationStream = storage.openInput(source.getKafFile());
            sc = new Scanner(animationStream);
            String trim;
            //extract data from header section
            trim = sc.nextLine();
            int soundNum = 0;
            do {
                if (trim.startsWith("times:")) {
                    // 'times:100@200@50' gives a count of 3.
                    String[] times = trim.split(":")[1].split("@");
                    soundNum = times.length;
                }
                trim = sc.nextLine();
            } while (sc.hasNext() && !trim.equals("--END-HEADERS--"));
            // result is set to true first and then cleared at the first frame whose file is
            // absent, which also ends the check.
            if (soundNum > 0) {
                result = true;
                FileStorage soundStorage = AppSession.getInstance().context.getStorage();

                CacheKey temp;
                File tempC;
                for (int i = 0; i < soundNum; i++) {
                    temp = source.getFrame(i);
                    tempC = new File(soundStorage.getFileName(temp));
                    if (!tempC.exists()) {
                        result = false;
                        Log.e(TAG, "at least one of the sound files that belong to Animation is removed");
                        break;
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e(TAG, "Array Index Out Of Bounds Exception in Animation Validation", e);
        } catch (Exception e) {
            Log.e(TAG, "IO Exception in Animation Validation", e);
        } finally {
            if (sc != null) {
                sc.close();
            }
        }
        return result;
    }

}
