/*
 * Tests the app's first start from AppDriver.start, which stops at the splash screen's terms.
 * Accepting the terms is checked for its local setup (database, script version, folders, a
 * reminder alarm), the anonymous account issued by the server, and the pack sync. Cancelling must
 * exit with status 0 and store no terms version. Against a server set to an old version, the
 * update notice must link to the store, and going on without updating must resume the sync. The
 * server version changed for that test is restored in a finally block.
 */
package ir.bratevan.android.kafshdoozak.screens.splash;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import backend.BackendServer;
import ir.bratevan.android.kafshdoozak.AppDriver;
import ir.bratevan.android.kafshdoozak.LauncherActivity;
import ir.bratevan.android.kafshdoozak.entity.Pack;
import ir.bratevan.android.kafshdoozak.screens.lanpg.LanpgScreen;
import ir.bratevan.android.kafshdoozak.screens.notify.NotifyScreen;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefsStore;
import ir.bratevan.android.kafshdoozakfinal.R;

import static ir.bratevan.android.kafshdoozak.AppDriver.notice;
import static ir.bratevan.android.kafshdoozak.AppDriver.runFrames;
import static ir.bratevan.android.kafshdoozak.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first start: terms, the anonymous account, the sync with the server, the reminder; declining; an old version. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1000dp-h600dp-land-mdpi")
public class SplashScreenTest {

    /**
     * A linear scan of the session's packs by name; false when there are no packs.
     */
    private static boolean hasPack(String name) {
        for (Pack pack : AppSession.getInstance().getItems())
            if (pack.getName().equals(name))
                return true;
        return false;
    }

    @Test
    public void theFirstStartSetsUpTheAppAndTheAgreementSyncsItWithTheServer() throws Exception {
        LauncherActivity activity = AppDriver.start();
        AppSession app = AppSession.getInstance();
        // the database copied from the assets and the app's script run for this version; the folders made
        assertTrue(new File(activity.getFilesDir(), "kafsh.db").isFile());
        // RUN_SCRIPT holds the version name the app's script last ran for; empty would mean it
        // never ran.
        assertEquals(app.getVersionName(), app.getSettings().getString(PrefKey.RUN_SCRIPT, ""));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "acmestudio/kafshdoozak2/.nomedia").isFile());
        // the return reminder, two weeks ahead
        long remind = app.getSettings().getLong(PrefKey.RETURN_REMIND_NOTIF, 0);
        // A tolerance of 60,000 ms (one minute) absorbs the time between scheduling and this
        // check; 14 days is 1,209,600,000 ms. The double cast selects the assertEquals overload
        // that takes a delta.
        assertEquals((double) (System.currentTimeMillis() + TimeUnit.DAYS.toMillis(14)), remind, 60000);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // The scheduled alarm must fire at exactly the stored reminder time.
        assertEquals(remind, alarms.peekNextScheduledAlarm().triggerAtTime);
        assertTrue(activity.getLifecycle() instanceof SplashScreen);
        // Before the terms are accepted there is no account yet, so the server key is empty.
        assertTrue(TextUtils.isEmpty(app.getUserInfo().getServerKey()));

        tap(activity, 670, 460);
        // The terms version is stored at once, before any frame runs.
        assertEquals(2, app.getSettings().getInt(PrefKey.TERMS_VERSION, 0));
        assertTrue(runFrames(20, () -> activity.getLifecycle() instanceof LanpgScreen));
        // the anonymous account, known to the server under the key it issued
        String email = app.getUserInfo().getEmail();
        assertTrue(email.endsWith("@users.example"));
        // The session's key must be the one the server stored for this address, which shows the
        // account was issued by the server.
        assertEquals(Backend.user(email, "serverKey"), app.getUserInfo().getServerKey());
        assertEquals(email, app.getSettings().getString(PrefKey.USER_EMAIL, ""));
        // The same account is persisted in the settings and in the user file.
        assertEquals(email, app.loadUserFromFile().getEmail());
        assertEquals(20, app.getUserInfo().getCoinsEarned());
        // the packs and their images, the artworks: the sync waits until all are stored
        assertTrue(runFrames(60, () -> AppSession.isDirty));
        assertTrue(hasPack("space"));
        Pack park = app.bridge.findPack("park");
        assertTrue(park.isAccessible());
        // The first scene and the first actor of the park pack must already be files in the app's
        // storage.
        assertTrue(new File(activity.getStorage().getFileName(park.getScenes().get(0))).isFile());
        assertTrue(new File(activity.getStorage().getFileName(park.getActors().get(0))).isFile());
    }

    @Test
    public void cancellingTheTermsClosesTheApp() throws Exception {
        LauncherActivity activity = AppDriver.start();
        // exitStatus runs the tap and returns the exit status it caused, which must be 0.
        assertEquals((Integer) 0, AppDriver.exitStatus(() -> tap(activity, 325, 460)));
        assertTrue(activity.isFinishing());
        // A new PrefsStore reads what was stored; 0 is also the default, so no terms version was
        // saved.
        assertEquals(0, new PrefsStore(activity).getInt(PrefKey.TERMS_VERSION, 0));
    }

    @Test
    public void anOldVersionIsAskedToUpdateAndMayGoOnWithoutIt() throws Exception {
        BackendServer.start();
        // setVersion returns the server's previous version so the finally block can restore it for
        // later tests.
        String version = Backend.setVersion("0.1");
        try {
            LauncherActivity activity = AppDriver.start();
            tap(activity, 670, 460);
            assertTrue(runFrames(10, () -> activity.getLifecycle() instanceof NotifyScreen));
            // While the update notice is up, the sync has not loaded the park pack.
            assertFalse(hasPack("park"));

            tap(activity, 490, 360);
            Intent store = shadowOf(activity).getNextStartedActivity();
            // The update button opens the store's page for this app through a VIEW intent that
            // names the store's package.
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(Uri.parse("bazaar://details?id=ir.bratevan.android.kafshdoozakfinal"), store.getData());
            assertEquals("com.farsitel.bazaar", store.getPackage());

            // "not now": the splash, then the main menu, whose own sync now goes on
            tap(activity, 520, 460);
            // "Not now" passes through the splash screen before the main menu.
            assertTrue(runFrames(3, () -> activity.getLifecycle() instanceof SplashScreen));
            assertTrue(runFrames(10, () -> activity.getLifecycle() instanceof LanpgScreen));
            assertTrue(runFrames(10, () -> hasPack("park")));
            // The resumed sync must complete without leaving the server-error notice.
            assertNotEquals(activity.getString(R.string.error_server), notice());
        } finally {
            Backend.setVersion(version);
        }
    }
}
