package ir.bratevan.android.kafshdoozak;

import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import ir.bratevan.android.kafshdoozak.screens.lanpg.LanpgScreen;
import ir.bratevan.android.kafshdoozak.screens.splash.SplashScreen;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozakfinal.R;

import static ir.bratevan.android.kafshdoozak.AppDriver.notice;
import static ir.bratevan.android.kafshdoozak.AppDriver.runFrames;
import static ir.bratevan.android.kafshdoozak.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app closed and started again: the store's billing service held only while it runs, cached pictures dropped when
 * out of date, a login gone stale meanwhile, the account kept when the app's data is wiped.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1000dp-h600dp-land-mdpi")
public class AppLifecycleTest {

    @Test
    public void laterStartsDropStaleCachesAndLoginsAndAWipedAppGetsItsAccountBack() throws Exception {
        LauncherActivity first = AppDriver.startAtMainMenu();
        assertTrue(AppSession.getInstance().getSyncStore().isInAppSupported());
        String email = AppSession.getInstance().getUserInfo().getEmail();
        // the event list keeps its pictures in the cache
        File events = new File(Environment.getExternalStorageDirectory(), "acmestudio/kafshdoozak2/cache/events");
        tap(first, 367, 537);
        assertTrue(runFrames(20, () -> new File(events, "event_1.jpgg").isFile() && new File(events, "event_2.jpgg").isFile()
                && !String.join(" ", events.list()).contains(".part")));
        AppDriver.controller().pause().stop().destroy();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        // sixteen days pass: the event pictures are out of date
        AppSession.getInstance().getSettings().putLong(PrefKey.LONG_CACHE_TIME, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(16));

        // meanwhile the server no longer knows the key the app holds
        Backend.setUser(email, "serverKey", "revoked");
        LauncherActivity activity = AppDriver.start();
        assertTrue(activity.getLifecycle() instanceof SplashScreen);
        assertFalse(new File(events, "event_1.jpgg").exists());
        assertFalse(new File(events, "event_2.jpgg").exists());
        String expired = activity.getString(R.string.login_expired);
        assertTrue(runFrames(10, () -> expired.equals(notice())));
        assertTrue(runFrames(10, () -> activity.getLifecycle() instanceof LanpgScreen));
        // the main menu makes a new anonymous account
        assertTrue(runFrames(10, () -> !TextUtils.isEmpty(AppSession.getInstance().getUserInfo().getServerKey())));
        String now = AppSession.getInstance().getUserInfo().getEmail();
        assertNotEquals(email, now);
        assertEquals(Backend.user(now, "serverKey"), AppSession.getInstance().getUserInfo().getServerKey());

        // the app's data is wiped (the shared storage kept): the account comes back from the saved user file
        runFrames(60, () -> AppSession.isDirty);
        AppDriver.controller().pause().stop().destroy();
        AppSession.getInstance().database.close();
        assertTrue(new File(activity.getFilesDir(), "kafsh.db").delete());
        PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
        int users = Backend.userCount();
        LauncherActivity wiped = AppDriver.start();
        assertEquals(now, AppSession.getInstance().getUserInfo().getEmail());
        assertEquals(20, AppSession.getInstance().getUserInfo().getCoinsEarned());
        tap(wiped, 670, 460);
        assertTrue(runFrames(20, () -> wiped.getLifecycle() instanceof LanpgScreen && AppSession.isDirty));
        assertEquals(users, Backend.userCount());
        // the splash's event list, signed by the restored account: a new event is tagged on the menu
        assertTrue(AppSession.getInstance().isBasicRegistered());
    }
}
