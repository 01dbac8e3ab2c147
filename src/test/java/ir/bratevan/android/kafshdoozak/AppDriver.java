package ir.bratevan.android.kafshdoozak;

import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import ir.bratevan.android.kafshdoozak.screens.create.StageScreen;
import ir.bratevan.android.kafshdoozak.screens.editprofile.RegisterStateManager;
import ir.bratevan.android.kafshdoozak.screens.gallery.GalleryScreen;
import ir.bratevan.android.kafshdoozak.screens.lanpg.LanpgScreen;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.BaseScreen;
import ir.bratevan.android.kafshdoozak.util.network.ImageSync;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.core.TouchListener;
import ir.bratevan.frameroid.sprite.SlideMessage;
import ir.bratevan.frameroid.ui.keyboard.CharEvent;
import ir.bratevan.frameroid.ui.keyboard.KeyArea;
import ir.bratevan.frameroid.ui.keyboard.KeyEvent;
import ir.bratevan.frameroid.ui.keyboard.KeyType;
import ir.bratevan.frameroid.ui.keyboard.KeyboardGroup;
import ir.bratevan.frameroid.ui.keyboard.KeyboardLayout;
import ir.bratevan.frameroid.ui.keyboard.KeyboardPanel;
import ir.bratevan.frameroid.ui.keyboard.LayoutChangeEvent;
import ir.cafebazaar.pardakht.InAppBillingService;
import ir.tapsell.tapselldevelopersdk.FirstPage;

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
        return start(new InAppBillingService.Billing());
    }

    /** Starts the program with the given store app's billing service (a test's paid store, say). */
    public static LauncherActivity start(IBinder store) throws Exception {
        BackendServer.start();
        // the background tasks of an earlier test (a content sync and its wait for the downloads, say) end here
        // first and their results reach the app, as they set the static session flags reset below
        tasksCompleted = -1;
        runFrames(30, AppDriver::tasksQuiet);
        AppSession.isActive = false;
        AppSession.isLoaded = false;
        AppSession.isReady = false;
        AppSession.isDirty = false;
        AppSession.isEnabled = false;
        AppSession.resetHitCount();
        for (String name : NOTICES)
            noticeField(name).set(null, null);
        // the device's shared storage is mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the device plays any sound it is given (the shadow player knows none by itself); an hour long, as the
        // shadow player's looping restart at the end of a short sound floods the main looper
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.farsitel.bazaar", InAppBillingService.class.getName()), store);
        // screen state kept for the app's run: the resend button shown, the rate-us check not yet made, no stage guide playing
        setStatic(RegisterStateManager.class, "enabled", true);
        setStatic(GalleryScreen.class, "rateUsPending", true);
        StageScreen.backgroundPlayer = null;
        // no content sync of an earlier test is running
        setStatic(ImageSync.class, "isPackSyncing", false);
        setStatic(ImageSync.class, "isArtworkSyncing", false);
        controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity activity = controller.get();
        runFrames(1, () -> false);
        return activity;
    }

    /** The host's handle on the activity started last: to pause, resume or destroy it as the device would. */
    public static ActivityController<LauncherActivity> controller() {
        return controller;
    }

    private static ActivityController<LauncherActivity> controller;

    private static long tasksCompleted = -1;

    /**
     * No task is queued or running and none ended since the last look, a frame ago (its result was delivered
     * in that frame).
     */
    private static boolean tasksQuiet() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long completed = tasks.getCompletedTaskCount();
        boolean quiet = tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() && completed == tasksCompleted;
        tasksCompleted = completed;
        return quiet;
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Starts the program as a new user: agrees to the terms, then waits for the main menu and its first sync. */
    public static LauncherActivity startAtMainMenu() throws Exception {
        return startAtMainMenu(new InAppBillingService.Billing());
    }

    /** The same with the given store app's billing service. */
    public static LauncherActivity startAtMainMenu(IBinder store) throws Exception {
        LauncherActivity activity = start(store);
        tap(activity, 670, 460);
        // the user registered, too (a late callback of an earlier test may clear the static sync flag early)
        if (!runFrames(20, () -> activity.getLifecycle() instanceof LanpgScreen && !AppSession.isActive
                && !TextUtils.isEmpty(AppSession.getInstance().getUserInfo().getServerKey())))
            throw new AssertionError("no main menu: " + activity.getLifecycle() + ", sync running " + AppSession.isActive
                    + ", synced " + AppSession.isDirty + ", server key " + AppSession.getInstance().getUserInfo().getServerKey());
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

    /** A finger pressed at one point, slid to another over ten frames and lifted there (a scroll). */
    public static void drag(LauncherActivity activity, float x1, float y1, float x2, float y2) {
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10,
                    y1 + (y2 - y1) * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 550, MotionEvent.ACTION_UP, x2, y2, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The text of the notice the app showed last (the slide-down message all screens share), or null. */
    public static String notice() {
        try {
            for (String name : NOTICES) {
                Object message = noticeField(name).get(null);
                if (message != null)
                    return (String) field(message, "text");
            }
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An action of a test that may throw. */
    public interface Action {
        void run() throws Exception;
    }

    /** Runs the action and gives the status the app asked System.exit for, or null when it did not ask (the JVM stays). */
    public static Integer exitStatus(Action action) throws Exception {
        Integer[] status = {null};
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkPermission(Permission permission, Object context) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            action.run();
        } catch (SecurityException exit) {
            if (status[0] == null)
                throw exit;
        } finally {
            System.setSecurityManager(previous);
        }
        return status[0];
    }

    /** The text of a screen's own slide-down message (the screen's field of that name) while it shows, or null. */
    public static String message(Object screen, String name) {
        try {
            SlideMessage message = (SlideMessage) field(screen, name);
            return message.isVisible() ? (String) field(message, "text") : null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Watches the ad the app asked the ad SDK for: the SDK's offer page it started opens and is closed, and its
     * result goes back to the app as the device hands it on.
     */
    public static void watchAd(LauncherActivity activity) {
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        FirstPage page = Robolectric.buildActivity(FirstPage.class, asked).setup().get();
        page.finish();
        shadowOf(activity).receiveResult(asked, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static final String[] NOTICES = {"notifyImage", "altNotifyImage"};

    private static Field noticeField(String name) throws ReflectiveOperationException {
        Field field = BaseScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Types on the in-app keyboard that is open, tapping each key at its place and switching layouts through the
     * layout keys as a user does; '\n' taps the done key, ' ' the space bar and '\b'
     * the backspace key.
     */
    public static void type(LauncherActivity activity, String text) throws ReflectiveOperationException {
        for (char c : text.toCharArray()) {
            KeyboardPanel panel = null;
            for (TouchListener listener : (List<TouchListener>) field(activity.getSettings(), "listeners"))
                if (listener instanceof KeyboardPanel && ((KeyboardPanel) listener).isVisible())
                    panel = (KeyboardPanel) listener;
            if (panel == null)
                throw new AssertionError("no keyboard open for '" + c + "'");
            Map<KeyboardLayout, KeyboardGroup> groups = (Map<KeyboardLayout, KeyboardGroup>) field(panel, "groups");
            KeyboardLayout layout = (KeyboardLayout) field(panel, "layout");
            // the shortest way through the layout keys to a layout that holds the key
            Map<KeyboardLayout, KeyArea> firstStep = new HashMap<>();
            ArrayDeque<KeyboardLayout> queue = new ArrayDeque<>();
            queue.add(layout);
            firstStep.put(layout, null);
            KeyArea target = null;
            while (target == null && !queue.isEmpty()) {
                KeyboardLayout at = queue.poll();
                for (KeyArea area : keys(groups.get(at))) {
                    KeyEvent key = (KeyEvent) field(area, "key");
                    boolean done = c == '\n' && key.getType() == KeyType.DONE || c == ' ' && key.getType() == KeyType.SPACE
                            || c == '\b' && key.getType() == KeyType.BACKSPACE;
                    if (done || key instanceof CharEvent && ((CharEvent) key).getCharCode() == c) {
                        target = at == layout ? area : firstStep.get(at);
                        break;
                    } else if (key instanceof LayoutChangeEvent && !firstStep.containsKey(((LayoutChangeEvent) key).layout)) {
                        firstStep.put(((LayoutChangeEvent) key).layout, at == layout ? area : firstStep.get(at));
                        queue.add(((LayoutChangeEvent) key).layout);
                    }
                }
            }
            if (target == null)
                throw new AssertionError("no key for '" + c + "'");
            KeyboardGroup group = groups.get(layout);
            tap(activity, group.getX() + ScaleHelper.toPixels((Float) field(target, "left") + (Float) field(target, "width") / 2),
                    group.getY() + ScaleHelper.toPixels((Float) field(target, "top") + (Float) field(target, "height") / 2));
            if (((KeyEvent) field(target, "key")).getType() == KeyType.CHANGE_LAYOUT)
                type(activity, String.valueOf(c));
        }
    }

    private static KeyArea[] keys(KeyboardGroup group) throws ReflectiveOperationException {
        for (Class<?> type = group.getClass(); ; type = type.getSuperclass()) {
            try {
                Method keys = type.getDeclaredMethod("getKeys");
                keys.setAccessible(true);
                return (KeyArea[]) keys.invoke(group);
            } catch (NoSuchMethodException inherited) {
                // look in the superclass
            }
        }
    }

    /** A field of the app's object by name, declared in its class or a superclass, for tests that read screen state. */
    public static Object field(Object owner, String name) throws ReflectiveOperationException {
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException inherited) {
                // look in the superclass
            }
        }
    }
}
