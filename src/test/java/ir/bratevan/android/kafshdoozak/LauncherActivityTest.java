package ir.bratevan.android.kafshdoozak;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.BackendServer;
import ir.bratevan.android.kafshdoozak.screens.lanpg.LanpgScreen;
import ir.bratevan.android.kafshdoozak.screens.splash.SplashScreen;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1000dp-h600dp-land-mdpi")
public class LauncherActivityTest {

    /** Runs frames until the condition holds or the seconds run out. */
    static boolean runFrames(double seconds, BooleanSupplier until) throws InterruptedException {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            if (until.getAsBoolean())
                return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return until.getAsBoolean();
    }

    static void tap(LauncherActivity activity, float x, float y) {
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void agreeingToTheTermsRegistersAnAnonymousUserAndOpensTheMainMenu() throws Exception {
        BackendServer.start();
        int usersBefore = Backend.userCount();
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        runFrames(1, () -> false);
        assertTrue(activity.getLifecycle() instanceof SplashScreen);

        tap(activity, 670, 460);

        assertTrue(runFrames(20, () -> activity.getLifecycle() instanceof LanpgScreen));
        assertEquals(2, new PrefsStore(activity).getInt(PrefKey.TERMS_VERSION, 0));
        runFrames(5, () -> Backend.userCount() > usersBefore);
        assertEquals(usersBefore + 1, Backend.userCount());
    }
}
