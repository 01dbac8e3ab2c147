/*
 * Runs the app against a local BackendServer and checks the profile screen end to end, reading
 * each change back from both the backend's stored user and the AppSession copy. openProfile
 * registers an account directly on the backend, logs in through the settings, auth and login
 * screens, then reopens the settings. Once the child is signed in, the settings button that led to
 * the auth screen opens the profile instead. The third test first makes a nickname-only
 * registration through an event's cartoon selection, then completes it with an email and password
 * from the profile.
 */
package ir.bratevan.android.kafshdoozak.screens.editprofile;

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
import ir.bratevan.android.kafshdoozak.screens.birthday.BirthdayScreen;
import ir.bratevan.android.kafshdoozak.screens.cartoonevent.CartoonSelectScreen;
import ir.bratevan.android.kafshdoozak.screens.gallery.SavedCartoons;
import ir.bratevan.android.kafshdoozak.screens.lanpg.LanpgScreen;
import ir.bratevan.android.kafshdoozak.screens.login.LoginScreen;
import ir.bratevan.android.kafshdoozak.screens.name.input.NameScreen;
import ir.bratevan.android.kafshdoozak.screens.notify.NotifyScreen;
import ir.bratevan.android.kafshdoozak.screens.settings.SettingScreen;
import ir.bratevan.android.kafshdoozak.screens.showcase.ShowCaseScreen;
import ir.bratevan.android.kafshdoozak.screens.signup.SignUpTest;
import ir.bratevan.android.kafshdoozak.screens.signup.form.EmailScreen;
import ir.bratevan.android.kafshdoozak.screens.signup.gender.GenderScreen;
import ir.bratevan.android.kafshdoozak.screens.ticket.EventScreenTest;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozakfinal.R;

import static ir.bratevan.android.kafshdoozak.AppDriver.message;
import static ir.bratevan.android.kafshdoozak.AppDriver.notice;
import static ir.bratevan.android.kafshdoozak.AppDriver.runFrames;
import static ir.bratevan.android.kafshdoozak.AppDriver.tap;
import static ir.bratevan.android.kafshdoozak.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The profile of a child with an account: edits, the confirmation mail, the password, the email, signing out; and
 * completing a nickname-only registration made for an event.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1000dp-h600dp-land-mdpi")
public class EditProfileScreenTest {

    /** Logs in from the settings with an account made on another device, then opens the profile. */
    private static LauncherActivity openProfile(String email, boolean verified) throws Exception {
        // The server must run before any Backend call, since the account is created on it
        // directly.
        BackendServer.start();
        Backend.register(email, "secret");
        // The verified flag is written straight into the stored user, so the profile's
        // email-editing rule can be tested either way.
        Backend.setUser(email, "verified", verified);
        LauncherActivity activity = AppDriver.startAtMainMenu();
        tap(activity, 930, 535);
        runFrames(3, () -> activity.getLifecycle() instanceof SettingScreen);
        // While signed out, this settings button leads to the auth screen; after login, the same
        // tap opens the profile.
        tap(activity, 500, 545);
        runFrames(3, () -> activity.getLifecycle() instanceof AuthScreen);
        tap(activity, 500, 385);
        runFrames(3, () -> activity.getLifecycle() instanceof LoginScreen);
        tap(activity, 300, 100);
        // Newlines move from the email field to the password field and then submit the login.
        type(activity, email + "\nsecret\n");
        // The login is expected to end at the main menu; this wait is not asserted.
        runFrames(10, () -> activity.getLifecycle() instanceof LanpgScreen);
        tap(activity, 930, 535);
        runFrames(3, () -> activity.getLifecycle() instanceof SettingScreen);
        tap(activity, 500, 545);
        assertTrue(runFrames(3, () -> activity.getLifecycle() instanceof EditProfileScreen));
        return activity;
    }

    @Test
    public void anUnverifiedChildEditsTheProfileAsksForTheMailAgainAndChangesPasswordAndEmail() throws Exception {
        String email = SignUpTest.newEmail("reza");
        LauncherActivity activity = openProfile(email, false);
        EditProfileScreen profile = (EditProfileScreen) activity.getLifecycle();

        tap(activity, 490, 177);
        assertTrue(runFrames(3, () -> activity.getLifecycle() instanceof NameScreen));
        // Four backspaces erase the start of the name field before the new name is typed and
        // submitted.
        type(activity, "\b\b\b\bAli\n");
        // Saving returns to the same profile instance, compared by identity, not to a new screen.
        assertTrue(runFrames(10, () -> activity.getLifecycle() == profile));
        assertEquals("Ali", Backend.user(email, "name"));
        // The edit must reach both the backend and the in-memory session user.
        assertEquals("Ali", AppSession.getInstance().getUserInfo().getName());

        tap(activity, 493, 110);
        assertTrue(runFrames(3, () -> activity.getLifecycle() instanceof GenderScreen));
        tap(activity, 625, 350);
        assertTrue(runFrames(10, () -> activity.getLifecycle() == profile));
        assertEquals("FEMALE", Backend.user(email, "gender"));

        tap(activity, 490, 255);
        assertTrue(runFrames(3, () -> activity.getLifecycle() instanceof BirthdayScreen));
        tap(activity, 250, 360);
        tap(activity, 500, 487);
        assertTrue(runFrames(10, () -> activity.getLifecycle() == profile));
        // The birthday picked by the two taps is checked as the text form the backend stores.
        assertEquals("1379-1-1", Backend.user(email, "birthday"));

        tap(activity, 122, 380);
        String resent = activity.getString(R.string.resend_email_success);
        // The resend notice appears only after the backend answers, so the test polls for it.
        assertTrue(runFrames(10, () -> resent.equals(notice())));

        // the password: a wrong current one is refused, the right one changes it
        tap(activity, 500, 443);
        assertTrue(runFrames(3, () -> activity.getLifecycle() instanceof EmailScreen));
        EmailScreen form = (EmailScreen) activity.getLifecycle();
        type(activity, "secrets\nsesame\n");
        String invalid = activity.getString(R.string.invalid_data);
        assertTrue(runFrames(10, () -> invalid.equals(message(form, "notifyMessage"))));
        // The refusal leaves the backend password unchanged.
        assertEquals("secret", Backend.user(email, "password"));
        tap(activity, 500, 100);
        // Goes back to the current-password field and erases the trailing s, making it "secret",
        // then submits again.
        type(activity, "\b\n");
        assertTrue(runFrames(10, () -> activity.getLifecycle() == profile));
        assertEquals(activity.getString(R.string.password_changed), notice());
        assertEquals("sesame", Backend.user(email, "password"));

        tap(activity, 490, 335);
        assertTrue(runFrames(3, () -> activity.getLifecycle() instanceof EmailScreen));
        // This assumes the generated address ends in .com, since the typing below erases exactly
        // three characters.
        String newEmail = email.replace(".com", ".org");
        type(activity, "\b\b\borg\nsesame\n");
        // The email change ends on the notify screen, which is expected to tell the child about
        // confirming the new address.
        assertTrue(runFrames(10, () -> activity.getLifecycle() instanceof NotifyScreen));
        // The old address keeps no server key, and the profile, name included, now lives under the
        // new address.
        assertNull(Backend.user(email, "serverKey"));
        assertEquals("Ali", Backend.user(newEmail, "name"));
        assertEquals(newEmail, AppSession.getInstance().getUserInfo().getEmail());
    }

    @Test
    public void aVerifiedChildKeepsTheEmailAndSignsOut() throws Exception {
        String email = SignUpTest.newEmail("mina");
        LauncherActivity activity = openProfile(email, true);
        EditProfileScreen profile = (EditProfileScreen) activity.getLifecycle();

        tap(activity, 490, 335);
        runFrames(1, () -> false);
        // A verified child's email cannot be edited: the notice appears and the profile stays
        // current.
        assertEquals(activity.getString(R.string.no_edit_confirmed_email), notice());
        assertTrue(activity.getLifecycle() == profile);

        // sign out, first answered "no", then "yes"
        tap(activity, 500, 530);
        // The first answer to the sign-out question is "no": the profile stays and the session
        // email is unchanged.
        tap(activity, 620, 340);
        assertTrue(runFrames(1, () -> activity.getLifecycle() == profile));
        assertEquals(email, AppSession.getInstance().getUserInfo().getEmail());
        tap(activity, 500, 530);
        // The second answer is "yes", which leads to the auth screen.
        tap(activity, 375, 340);
        assertTrue(runFrames(3, () -> activity.getLifecycle() instanceof AuthScreen));
        assertFalse(AppSession.getInstance().getSettings().getBoolean(PrefKey.IS_REGISTERED, false));
        assertEquals("", AppSession.getInstance().getUserInfo().getEmail());
        // Signing out clears IS_REGISTERED and the email both in memory and in the user file
        // loaded back from storage.
        assertEquals("", AppSession.getInstance().loadUserFromFile().getEmail());
    }

    @Test
    public void aChildRegisteredByNicknameForAnEventCompletesTheRegistrationWithEmailAndPassword() throws Exception {
        LauncherActivity activity = SavedCartoons.atMainMenu();
        SavedCartoons.put("cat", 3);
        // Before any registration, the session already holds an email, which keys this child's
        // backend user.
        String anonymous = AppSession.getInstance().getUserInfo().getEmail();
        EventScreenTest.openEvents(activity, true);
        tap(activity, 201, 428);
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof CartoonSelectScreen));
        // Picks the cartoon cat for the event and confirms; the nickname-only registration starts
        // because the child has no account.
        tap(activity, 180, 295);
        tap(activity, 620, 440);
        // the nickname-only registration: gender, name, birthday
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof GenderScreen));
        tap(activity, 625, 350);
        // After the gender tap, the nickname is typed and submitted.
        type(activity, "Sara\n");
        assertTrue(runFrames(3, () -> activity.getLifecycle() instanceof BirthdayScreen));
        tap(activity, 500, 487);
        // Confirming the birthday finishes the registration and returns to the cartoon selection
        // with its success notice.
        assertTrue(runFrames(10, () -> activity.getLifecycle() instanceof CartoonSelectScreen));
        assertEquals(activity.getString(R.string.event_temporary_registration_successful), notice());
        assertEquals("Sara", Backend.user(anonymous, "name"));
        assertEquals("FEMALE", Backend.user(anonymous, "gender"));
        assertTrue(AppSession.getInstance().getUserInfo().isBasicRegistered());
        // A nickname-only child counts as basic-registered but not as registered.
        assertFalse(AppSession.getInstance().getUserInfo().isRegistered());

        activity.onBackPressed();
        runFrames(10, () -> activity.getLifecycle() instanceof ShowCaseScreen);
        activity.onBackPressed();
        // Two back presses leave the event screens for the main menu; only the second wait is
        // asserted.
        assertTrue(runFrames(10, () -> activity.getLifecycle() instanceof LanpgScreen));
        tap(activity, 930, 535);
        runFrames(3, () -> activity.getLifecycle() instanceof SettingScreen);
        tap(activity, 500, 545);
        assertTrue(runFrames(3, () -> activity.getLifecycle() instanceof EditProfileScreen));
        // For a basic-registered child, the email row of the profile opens the form that completes
        // the registration.
        tap(activity, 500, 334);
        assertTrue(runFrames(3, () -> activity.getLifecycle() instanceof EmailScreen));
        String email = SignUpTest.newEmail("sara");
        type(activity, email + "\nsecret\n");
        assertTrue(runFrames(10, () -> activity.getLifecycle() instanceof NotifyScreen));
        // Completing the registration moves the user from the session's first email to the new
        // one, carrying over the name.
        assertNull(Backend.user(anonymous, "serverKey"));
        assertEquals("Sara", Backend.user(email, "name"));
        assertEquals("secret", Backend.user(email, "password"));
        assertTrue(AppSession.getInstance().getUserInfo().isRegistered());
    }
}
