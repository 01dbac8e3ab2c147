/*
 * Walks a child through sign-up from the main menu and checks the result on the server through
 * Backend. The user first declines the log-in invitation and is sent back to the main menu. The
 * second time through, they pick a gender, are refused a blank name, enter a name and a birthday,
 * and are refused an address without its domain ending before the right one is accepted. The
 * server's user count must stay the same, the anonymous address must lose its server key, and the
 * new address must carry every field entered. The session must hold the new account and the
 * registered flag.
 */
package ir.bratevan.android.kafshdoozak.screens.signup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.Backend;
import ir.bratevan.android.kafshdoozak.AppDriver;
import ir.bratevan.android.kafshdoozak.LauncherActivity;
import ir.bratevan.android.kafshdoozak.screens.auth.AuthScreen;
import ir.bratevan.android.kafshdoozak.screens.birthday.BirthdayScreen;
import ir.bratevan.android.kafshdoozak.screens.lanpg.LanpgScreen;
import ir.bratevan.android.kafshdoozak.screens.name.input.NameScreen;
import ir.bratevan.android.kafshdoozak.screens.notify.NotifyScreen;
import ir.bratevan.android.kafshdoozak.screens.settings.SettingScreen;
import ir.bratevan.android.kafshdoozak.screens.signup.form.EmailScreen;
import ir.bratevan.android.kafshdoozak.screens.signup.gender.GenderScreen;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.sprite.BitmapSprite;

import static ir.bratevan.android.kafshdoozak.AppDriver.field;
import static ir.bratevan.android.kafshdoozak.AppDriver.message;
import static ir.bratevan.android.kafshdoozak.AppDriver.runFrames;
import static ir.bratevan.android.kafshdoozak.AppDriver.tap;
import static ir.bratevan.android.kafshdoozak.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Sign-up from the settings' log-in button: invitation, gender, name, birthday, email and password. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1000dp-h600dp-land-mdpi")
public class SignUpTest {

    /** An address no other test of this JVM uses (the server keeps its users while the JVM runs). */
    public static String newEmail(String name) {
        StringBuilder local = new StringBuilder(name);
        for (long n = System.nanoTime(); n > 0; n /= 26)
            local.append((char) ('a' + n % 26));
        return local + "@example.com";
    }

    @Test
    public void aNewChildSignsUpThroughGenderNameBirthdayAndEmail() throws Exception {
        LauncherActivity activity = AppDriver.startAtMainMenu();
        String anonymous = AppSession.getInstance().getUserInfo().getEmail();
        int users = Backend.userCount();
        tap(activity, 930, 535);
        assertTrue(runFrames(3, () -> activity.getLifecycle() instanceof SettingScreen));
        tap(activity, 500, 545);
        assertTrue(runFrames(3, () -> activity.getLifecycle() instanceof AuthScreen));
        // the invitation shows its background, label and gift
        for (String part : new String[]{"backButton", "label", "giftImage"})
            assertTrue(part, ((BitmapSprite) field(activity.getLifecycle(), part)).isVisible());

        // "no" keeps the anonymous account and goes back to the main menu
        tap(activity, 480, 488);
        // Declining returns to the main menu, so the settings and log-in taps are repeated to
        // reach the invitation again.
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof LanpgScreen));
        tap(activity, 930, 535);
        // The results of these waits are not asserted, because the same path passed its checks
        // above.
        runFrames(3, () -> activity.getLifecycle() instanceof SettingScreen);
        tap(activity, 500, 545);
        runFrames(3, () -> activity.getLifecycle() instanceof AuthScreen);

        tap(activity, 500, 250);
        assertTrue(runFrames(3, () -> activity.getLifecycle() instanceof GenderScreen));
        tap(activity, 625, 350);
        assertTrue(runFrames(3, () -> activity.getLifecycle() instanceof NameScreen));

        // a blank name is refused with its notice
        NameScreen name = (NameScreen) activity.getLifecycle();
        // The newline submits a name of a single space; the check reads the notice and the screen
        // at once, without running frames.
        type(activity, " \n");
        assertEquals(activity.getString(R.string.empty_name), message(name, "errorNotice"));
        assertTrue(activity.getLifecycle() instanceof NameScreen);
        type(activity, "Sara\n");
        assertTrue(runFrames(3, () -> activity.getLifecycle() instanceof BirthdayScreen));

        tap(activity, 250, 360);
        tap(activity, 500, 250);
        tap(activity, 500, 487);
        assertTrue(runFrames(3, () -> activity.getLifecycle() instanceof EmailScreen));

        // an address without its domain's ending is refused with its notice
        EmailScreen form = (EmailScreen) activity.getLifecycle();
        String email = newEmail("sara");
        // The address loses ".com" while the password "secret" is typed in the same form, so the
        // refusal is for the address alone.
        type(activity, email.replace(".com", "") + "\nsecret\n");
        assertEquals(activity.getString(R.string.invalid_data), message(form, "notifyMessage"));
        assertEquals(users, Backend.userCount());
        tap(activity, 500, 100);
        type(activity, ".com\n");

        assertTrue(runFrames(10, () -> activity.getLifecycle() instanceof NotifyScreen));
        assertEquals(users, Backend.userCount());
        // The anonymous account is gone while the user count is unchanged, which shows sign-up
        // took over the existing account rather than adding one.
        assertNull(Backend.user(anonymous, "serverKey"));
        assertEquals("Sara", Backend.user(email, "name"));
        assertEquals("FEMALE", Backend.user(email, "gender"));
        assertEquals("secret", Backend.user(email, "password"));
        assertEquals("1382-2-1", Backend.user(email, "birthday"));
        assertEquals(email, AppSession.getInstance().getUserInfo().getEmail());
        assertEquals(Backend.user(email, "serverKey"), AppSession.getInstance().getUserInfo().getServerKey());
        // The local flag defaults to false, so only a stored true passes.
        assertTrue(AppSession.getInstance().getSettings().getBoolean(PrefKey.IS_REGISTERED, false));

        // Closing the success notice returns to the main menu; the new account is not yet
        // verified.
        tap(activity, 500, 550);
        assertTrue(runFrames(3, () -> activity.getLifecycle() instanceof LanpgScreen));
        assertFalse(AppSession.getInstance().getUserInfo().isVerified());
    }
}
