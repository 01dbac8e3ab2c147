package ir.bratevan.frameroid.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import ir.bratevan.frameroid.base.path.PathProvider;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.geometry.Geometry;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Lifecycle;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.storage.FileStorage;
import ir.bratevan.frameroid.storage.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The activity that runs the engine. The UI is laid out in a 1000x600 unit space; the geometry's
 * density is the number of pixels per unit. Frames run on the main thread: each one applies a
 * pending screen switch, runs the queued tasks, calls the current screen's update(delta in ms) and then
 * its render(), which draws it on the canvas.
 */
public abstract class FrameroidApp extends Activity implements Renderer {

    static final int BACKGROUND = Color.WHITE;
    private static final long FRAME_MILLIS = 33;

    private ScreenGeometry geometry;
    private PathProvider pathProvider;
    private DeviceStorage storage;
    private PointerInput settings;
    private Bitmap frame;
    private AndroidCanvas canvas;
    private FrameView view;
    private WakeLock wakeLock;

    private Lifecycle current;
    private final AtomicReference<Lifecycle> pending = new AtomicReference<>();
    private final List<Runnable> glTasks = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;
    private long lastFrame;

    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            if (running) {
                drawFrame();
                handler.postDelayed(this, FRAME_MILLIS);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        geometry = new ScreenGeometry(metrics.widthPixels, metrics.heightPixels);
        // Classes keep static sizes made by toPixels, so the scale is set before any of them loads.
        ScaleHelper.updateFrom(geometry);
        pathProvider = createPathProvider();
        storage = new DeviceStorage(this, pathProvider);
        settings = new PointerInput();
        frame = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        canvas = new AndroidCanvas(new Canvas(frame));
        view = new FrameView(this, frame, settings);
        setContentView(view);
        wakeLock = new WakeLock(this);
        initApp();
        current = createSplashScreen();
        current.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        current.resume();
        running = true;
        lastFrame = SystemClock.uptimeMillis();
        handler.post(frameTask);
    }

    @Override
    protected void onPause() {
        super.onPause();
        running = false;
        handler.removeCallbacks(frameTask);
        current.stop();
    }

    /**
     * One frame. A switch asked for since the last frame is applied first: the old screen's stop(),
     * then the new one's resume(). A screen's release() frees what its resume() loaded, so it is not
     * called on entry.
     */
    void drawFrame() {
        long now = SystemClock.uptimeMillis();
        float delta = now - lastFrame;
        lastFrame = now;
        Lifecycle next = pending.getAndSet(null);
        if (next != null) {
            current.stop();
            current = next;
            next.resume();
        }
        List<Runnable> tasks;
        synchronized (glTasks) {
            tasks = new ArrayList<>(glTasks);
            glTasks.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
        current.update(delta);
        canvas.clearFrame();
        current.render();
        view.invalidate();
    }

    /**
     * The screen is switched at the start of the next frame; a null leaves no switch pending.
     */
    @Override
    public void setLifecycle(Lifecycle lifecycle) {
        pending.set(lifecycle);
    }

    @Override
    public Lifecycle getLifecycle() {
        return current;
    }

    @Override
    public Settings getSettings() {
        return settings;
    }

    @Override
    public FileStorage getStorage() {
        return storage;
    }

    @Override
    public Canvas2 getCanvas() {
        return canvas;
    }

    @Override
    public Geometry getGeometry() {
        return geometry;
    }

    public float getHalfExtent() {
        return geometry.getWidth() / 2f;
    }

    public WakeLock getWakeLock() {
        return wakeLock;
    }

    /**
     * Nothing reads a posted result, so it is not kept.
     */
    public void postResult(Object result) {
    }

    /**
     * Runs the task on the frame loop, after the next frame's screen switch and before its update.
     */
    public void runOnGLThread(Runnable task) {
        synchronized (glTasks) {
            glTasks.add(task);
        }
    }

    protected abstract void initApp();

    protected abstract PathProvider createPathProvider();

    protected abstract Lifecycle createSplashScreen();
}
