/*
 * Runs a FrameroidApp subclass as an activity under Robolectric on a 1000x600 dp mdpi screen with
 * native graphics. It checks the frame loop, screen switching, touch dispatch and file storage.
 * Each TestScreen appends its calls to the shared static log, so tests assert exact call order.
 * Frames advance by moving the main looper's clock, and drawing is checked by rendering the
 * content view into a bitmap and reading pixels.
 */
package ir.bratevan.frameroid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import ir.bratevan.frameroid.base.path.PathProvider;
import ir.bratevan.frameroid.core.ImageRequest;
import ir.bratevan.frameroid.core.TouchListener;
import ir.bratevan.frameroid.render.Lifecycle;
import ir.bratevan.frameroid.storage.FileStorage;
import ir.bratevan.frameroid.storage.StorageLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w1000dp-h600dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameroidAppTest {

    /**
     * Static so screens made by the app and by the tests write to one list; because it outlives
     * each test, setUp clears it.
     */
    static final List<String> log = new ArrayList<>();

    /** A screen that logs its calls and draws a blue layer with a red 10x20 rectangle at (100, 50). */
    static class TestScreen implements Lifecycle {
        final String name;
        FrameroidApp app;

        TestScreen(String name) {
            this.name = name;
        }

        public void update(float deltaTime) { log.add(name + ".update"); }
        public void onBackPressed() { log.add(name + ".onBackPressed"); }
        public void resume() { log.add(name + ".resume"); }
        public void release() { log.add(name + ".release"); }
        public void stop() { log.add(name + ".stop"); }

        public void render() {
            log.add(name + ".render");
            // Opaque blue over the whole canvas, then red; the last two rectangle numbers are
            // width and height, so it spans x 100 to 110 and y 50 to 70.
            app.getCanvas().drawARGB(255, 0, 0, 255);
            app.getCanvas().drawRect(100, 50, 10, 20, Color.RED);
        }
    }

    public static class TestApp extends FrameroidApp {
        final TestScreen splash = new TestScreen("splash");

        @Override
        protected void initApp() {
            log.add("initApp");
        }

        @Override
        protected PathProvider createPathProvider() {
            return new PathProvider() {
                // Storage paths resolve under this root, which the storage test checks in the file
                // names it gets back.
                public String getPath() { return "/testroot/"; }
            };
        }

        @Override
        protected Lifecycle createSplashScreen() {
            splash.app = this;
            return splash;
        }
    }

    TestApp app;

    @Before
    public void setUp() {
        log.clear();
        app = Robolectric.buildActivity(TestApp.class).setup().get();
    }

    private void frames(int count) {
        // 33 ms of main-looper time per frame; the assertions expect one update and one render for
        // each 33 ms step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33L * count));
    }

    @Test
    public void framesUpdateThenDrawTheSplashScreen() {
        frames(2);
        assertEquals(1000f, app.getGeometry().getWidth(), 0);
        assertEquals(1.0, app.getGeometry().getDensity(), 0);
        // Only the first seven entries are checked: initApp, then the splash screen released and
        // resumed, then update before render on each frame.
        assertEquals(List.of("initApp", "splash.release", "splash.resume", "splash.update", "splash.render",
                "splash.update", "splash.render"), log.subList(0, 7));

        View view = ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap shot = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        // clipRect is a full-frame colour layer; drawRect takes width and height.
        assertEquals(Color.BLUE, shot.getPixel(500, 300));
        // (105, 65) lies inside the 10x20 rectangle and (111, 65) just right of it; (50, 30) is
        // above and left of it, on the blue layer.
        assertEquals(Color.RED, shot.getPixel(105, 65));
        assertEquals(Color.BLUE, shot.getPixel(111, 65));
        assertEquals(Color.BLUE, shot.getPixel(50, 30));
    }

    @Test
    public void switchStopsOldScreenAndResumesTheNewOne() {
        frames(1);
        TestScreen next = new TestScreen("next");
        next.app = app;
        // Clearing drops the first frame's entries, so the list holds only what setLifecycle and
        // one more frame cause: the old screen is stopped, not released.
        log.clear();
        app.setLifecycle(next);
        frames(1);
        assertEquals(List.of("splash.stop", "next.resume", "next.update", "next.render"), log);
        assertSame(next, app.getLifecycle());
    }

    @Test
    public void tapsReachListenersInOrderUntilOneTakesIt() {
        final List<String> touches = new ArrayList<>();
        TouchListener first = new TouchListener() {
            public boolean onTouchDown(int id, float x, float y) { touches.add("1down " + id + " " + x + " " + y); return true; }
            public boolean onTouchUp(int id, float x, float y) { touches.add("1up " + x + " " + y); return false; }
        };
        TouchListener second = new TouchListener() {
            public boolean onTouchDown(int id, float x, float y) { touches.add("2down"); return true; }
            public boolean onTouchUp(int id, float x, float y) { touches.add("2up " + x + " " + y); return true; }
        };
        app.getSettings().addTouchListener(first);
        app.getSettings().addTouchListener(second);
        // first is added again after second, so it also holds the third place in the order.
        app.getSettings().addTouchListener(first);
        View view = ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);

        long t = SystemClock.uptimeMillis();
        // first's onTouchDown returns true, which ends the down there, so second never logs 2down.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 120, 80, 0));
        assertEquals(120f, app.getSettings().getPointerX(0), 0);
        assertEquals(80f, app.getSettings().getPointerY(0), 0);
        // first's onTouchUp returns false, so the up goes on to second, which takes it; the third
        // place is never reached.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 130, 90, 0));
        assertEquals(List.of("1down 0 120.0 80.0", "1up 130.0 90.0", "2up 130.0 90.0"), touches);

        touches.clear();
        app.getSettings().setEnabled(false);
        // With settings disabled, this down reaches no listener.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        app.getSettings().setEnabled(true);
        assertTrue(app.getSettings().removeTouchListener(first));
        // After one removal first gets no more events, and a second removal returns false even
        // though first was added twice.
        assertFalse(app.getSettings().removeTouchListener(first));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(List.of("2down"), touches);
    }

    @Test
    public void storageWritesExternalFilesAndOpensAssets() throws Exception {
        FileStorage storage = app.getStorage();
        ImageRequest file = new ImageRequest("user/user.dat", StorageLocation.EXT_FILE, true);
        OutputStream out = storage.openOutput(file);
        out.write("hello".getBytes("UTF-8"));
        out.close();
        // Paths with and without a leading slash both resolve under /testroot/.
        assertTrue(storage.getFileName(file).endsWith("/testroot/user/user.dat"));
        assertEquals("hello", new Scanner(storage.openInput(file)).nextLine());

        ImageRequest copy = new ImageRequest("/animations/copy.dat", StorageLocation.EXT_FILE, true);
        assertTrue(storage.copyFile(file, copy));
        assertTrue(storage.delete(file));
        assertFalse(storage.exists(file));
        // Once the source is gone, copyFile reports false instead of throwing.
        assertFalse(storage.copyFile(file, copy));
        assertTrue(storage.listFiles(new ImageRequest("/animations/", StorageLocation.EXT_FILE, true))[0]
                .endsWith("/testroot/animations/copy.dat"));

        InputStream db = storage.openInput(new ImageRequest("/db/kafsh.db", StorageLocation.ASSET, true));
        // An SQLite database file starts with the text SQLite format 3 and a zero byte; reading
        // only 15 bytes leaves the zero byte unread.
        byte[] header = new byte[15];
        assertEquals(15, db.read(header));
        assertEquals("SQLite format 3", new String(header, "US-ASCII"));
    }
}
