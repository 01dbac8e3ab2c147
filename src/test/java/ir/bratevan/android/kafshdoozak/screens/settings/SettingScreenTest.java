/*
 * Walks the settings screen in one pass. It turns off three switches and checks each one both in
 * PrefsStore and in the live player or sound pool. It then checks the intents for the letter, an
 * about-page link and sharing the app, all read from Robolectric's shadow activity. Order matters:
 * the music is turned off first, and the media player is expected to be released once the test
 * returns to the main menu.
 */
package ir.bratevan.android.kafshdoozak.screens.settings;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ir.bratevan.android.kafshdoozak.AppDriver;
import ir.bratevan.android.kafshdoozak.LauncherActivity;
import ir.bratevan.android.kafshdoozak.screens.about.AboutScreen;
import ir.bratevan.android.kafshdoozak.screens.lanpg.LanpgScreen;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefsStore;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.core.sound.SoundManager;
import ir.bratevan.frameroid.sprite.BitmapSprite;

import static ir.bratevan.android.kafshdoozak.AppDriver.field;
import static ir.bratevan.android.kafshdoozak.AppDriver.runFrames;
import static ir.bratevan.android.kafshdoozak.AppDriver.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings: sound switches, the letter to the makers, the about page with its links, sharing the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1000dp-h600dp-land-mdpi")
public class SettingScreenTest {

    /** The activity the app asked for through a chooser, with the chooser's title checked. */
    private static Intent chosen(LauncherActivity activity, int title) {
        // Takes the next started intent, which must be a chooser with the given title, and returns
        // the intent it wraps; the asserts fail otherwise.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void theSwitchesTurnMusicClicksAndGuidesOffAndTheButtonsWriteShareAndShowTheMakers() throws Exception {
        LauncherActivity activity = AppDriver.startAtMainMenu();
        AppSession app = AppSession.getInstance();
        // Music plays at the start, so the switch below has a state to change.
        assertTrue(app.mediaPlayer.isPlaying());
        tap(activity, 930, 535);
        assertTrue(runFrames(3, () -> activity.getLifecycle() instanceof SettingScreen));

        // Three switches 153 units apart along y = 40, at x = 330, 483 and 636.
        tap(activity, 330, 40);
        tap(activity, 483, 40);
        tap(activity, 636, 40);
        // a tap on the strip beside the switches flips none
        tap(activity, 730, 40);
        // Each key defaults to true in these reads, so false proves that the switch wrote it.
        PrefsStore prefs = new PrefsStore(activity);
        assertFalse(prefs.getBoolean(PrefKey.BACKGROUND_MUSIC, true));
        assertFalse(app.mediaPlayer.isPlaying());
        assertFalse(prefs.getBoolean(PrefKey.CLICK_SOUND, true));
        // SoundManager's static soundPool, read by reflection; it is null with click sounds off.
        java.lang.reflect.Field pool = SoundManager.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        assertNull(pool.get(null));
        assertFalse(prefs.getBoolean(PrefKey.GUIDE_VOICE, true));

        tap(activity, 500, 163);
        Intent letter = chosen(activity, R.string.send_letter);
        assertEquals(Intent.ACTION_SEND, letter.getAction());
        assertArrayEquals(new String[]{"info@mail.example"}, letter.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The letter's text carries the app's version name.
        assertTrue(letter.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(app.getVersionName()));

        // the makers' page scrolls up to its links
        tap(activity, 500, 293);
        assertTrue(runFrames(3, () -> activity.getLifecycle() instanceof AboutScreen));
        AboutScreen about = (AboutScreen) activity.getLifecycle();
        // Both parts, read by reflection, must be visible on the about page.
        for (String part : new String[]{"background", "logotype"})
            assertTrue(part, ((BitmapSprite) field(about, part)).isVisible());
        // The third link button; the test waits up to 40 for its y to scroll into the range 100 to
        // 500, inside the 600-unit-high screen, before tapping it.
        BitmapSprite instagram = ((BitmapSprite[]) field(about, "linkButtons"))[2];
        assertTrue(runFrames(40, () -> instagram.getY() > 100 && instagram.getY() < 500));
        // 24 units below its y, at the middle of the width.
        tap(activity, 500, instagram.getY() + 24);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse("https://www.instagram.com/example_studio/"), page.getData());
        // Back from the about page returns to settings.
        activity.onBackPressed();
        assertTrue(runFrames(3, () -> activity.getLifecycle() instanceof SettingScreen));

        // sharing the app (its reward is asked for on coming back, ten seconds on)
        tap(activity, 500, 423);
        Intent share = chosen(activity, R.string.recommendation_chooser_message);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with a newline followed by the app's link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nhttp://link.example/app"));

        // back on the main menu the music stays off, its player let go
        tap(activity, 52, 548);
        assertTrue(runFrames(3, () -> activity.getLifecycle() instanceof LanpgScreen));
        // With music off, the media player field is null on the main menu.
        assertNull(app.mediaPlayer);
    }
}
