/*
 * Tests logging in with an account registered directly on the backend, while the device starts as
 * a different, new user. The route runs from settings through the auth screen to login. A wrong
 * password is refused, and the reset form checks the email and shows a notice. Back on the same
 * login screen, correcting the password logs in. The final checks compare the session with the
 * backend record and with the user file saved on the device.
 */
package ir.bratevan.android.kafshdoozak.screens.login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.Backend;
import backend.BackendServer;
import ir.bratevan.android.kafshdoozak.AppDriver;
import ir.bratevan.android.kafshdoozak.LauncherActivity;
import ir.bratevan.android.kafshdoozak.screens.auth.AuthScreen;
import ir.bratevan.android.kafshdoozak.screens.lanpg.LanpgScreen;
import ir.bratevan.android.kafshdoozak.screens.notify.NotifyScreen;
import ir.bratevan.android.kafshdoozak.screens.retrieve.RetrieveScreen;
import ir.bratevan.android.kafshdoozak.screens.settings.SettingScreen;
import ir.bratevan.android.kafshdoozak.screens.signup.SignUpTest;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozakfinal.R;

import static ir.bratevan.android.kafshdoozak.AppDriver.message;
import static ir.bratevan.android.kafshdoozak.AppDriver.runFrames;
import static ir.bratevan.android.kafshdoozak.AppDriver.tap;
import static ir.bratevan.android.kafshdoozak.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Log in with an account made on another device, and the password reset on the way. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1000dp-h600dp-land-mdpi")
public class LoginScreenTest {

    @Test
    public void aWrongPasswordIsRefusedAResetIsAskedForAndTheRightPasswordLogsIn() throws Exception {
        // The account is registered on the backend before the app starts.
        BackendServer.start();
        String email = SignUpTest.newEmail("reza");
        Backend.register(email, "secret");
        LauncherActivity activity = AppDriver.startAtMainMenu();
        tap(activity, 930, 535);
        runFrames(3, () -> activity.getLifecycle() instanceof SettingScreen);
        tap(activity, 500, 545);
        runFrames(3, () -> activity.getLifecycle() instanceof AuthScreen);
        tap(activity, 500, 385);
        assertTrue(runFrames(3, () -> activity.getLifecycle() instanceof LoginScreen));

        LoginScreen login = (LoginScreen) activity.getLifecycle();
        tap(activity, 300, 100);
        // The newline moves from the email to the password field; "secrets" is the registered
        // "secret" with one letter too many.
        type(activity, email + "\nsecrets\n");
        String incorrect = activity.getString(R.string.user_or_pass_incorrect);
        // The refusal arrives after a backend round trip, so the notice is polled for up to ten
        // frames.
        assertTrue(runFrames(10, () -> incorrect.equals(message(login, "errorNotice"))));
        assertTrue(activity.getLifecycle() instanceof LoginScreen);

        // the back key closes the keyboard first; then "forgot" opens the reset form
        activity.onBackPressed();
        tap(activity, 420, 520);
        assertTrue(runFrames(3, () -> activity.getLifecycle() instanceof RetrieveScreen));
        RetrieveScreen retrieve = (RetrieveScreen) activity.getLifecycle();
        tap(activity, 300, 230);
        // Without its "@example.com" part the address is refused with invalid_data and the form
        // stays; the next line appends the suffix to the text still in the field.
        type(activity, email.replace("@example.com", "") + "\n");
        assertEquals(activity.getString(R.string.invalid_data), message(retrieve, "errorNotice"));
        type(activity, "@example.com\n");
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof NotifyScreen));
        // The notice's button returns to the very login instance seen before, not a new one, so
        // its fields still hold what was typed.
        tap(activity, 500, 360);
        assertTrue(runFrames(3, () -> activity.getLifecycle() == login));

        tap(activity, 300, 215);
        // One backspace turns the kept "secrets" into "secret", the right password, and the
        // newline submits it.
        type(activity, "\b\n");
        assertTrue(runFrames(10, () -> activity.getLifecycle() instanceof LanpgScreen));
        assertEquals(email, AppSession.getInstance().getUserInfo().getEmail());
        // The session must hold the server key the backend issued, the name "Reza" and the
        // registered flag, and the saved user file must carry the same email.
        assertEquals(Backend.user(email, "serverKey"), AppSession.getInstance().getUserInfo().getServerKey());
        assertEquals("Reza", AppSession.getInstance().getUserInfo().getName());
        assertTrue(AppSession.getInstance().getSettings().getBoolean(PrefKey.IS_REGISTERED, false));
        assertEquals(email, AppSession.getInstance().loadUserFromFile().getEmail());
    }
}
