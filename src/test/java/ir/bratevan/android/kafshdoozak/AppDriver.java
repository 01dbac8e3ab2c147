package ir.bratevan.android.kafshdoozak;

import android.content.ComponentName;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.cafebazaar.pardakht.InAppBillingService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the program as a user does, for the job tests: starts LauncherActivity as its host does (with the
 * replacement backend and the unpaid store), runs frames, and taps at design-space points (1000x600 units; the
 * test display is 1000x600 px, so a unit is a pixel). Tests using it run with
 * {@code @GraphicsMode(NATIVE)} and {@code @Config(qualifiers = "w1000dp-h600dp-land-mdpi")}.
 */
public final class AppDriver {
    private AppDriver() {
    }

    /** Starts the program on a clean session; the app's static session flags do not outlive a test. */
    public static LauncherActivity start() throws Exception {
        BackendServer.start();
        AppSession.isActive = false;
        AppSession.isLoaded = false;
        AppSession.isReady = false;
        AppSession.isDirty = false;
        AppSession.isEnabled = false;
        AppSession.resetHitCount();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.farsitel.bazaar", InAppBillingService.class.getName()), new InAppBillingService.Billing());
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        runFrames(1, () -> false);
        return activity;
    }

    /** Runs frames until the condition holds or the seconds run out; says whether it holds. */
    public static boolean runFrames(double seconds, BooleanSupplier until) throws InterruptedException {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            if (until.getAsBoolean())
                return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return until.getAsBoolean();
    }

    /** A press and release at one point, with a few frames between them. */
    public static void tap(LauncherActivity activity, float x, float y) {
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
