/*
 * Walks the cartoon picker opened from the first event's send button, for a user with no nickname
 * yet. Three cartoons are saved: a 3-second one, a 310-second one, and a 3-second one with a sound
 * part deleted. The first pick leads through the gender registration and back to the same picker
 * with the damaged-sound notice. The second draws the one-cartoon notice. The third uploads "cat",
 * whose backend record and zip behind the shared link are checked.
 */
package ir.bratevan.android.kafshdoozak.screens.cartoonevent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;

import backend.Backend;
import ir.bratevan.android.kafshdoozak.AppDriver;
import ir.bratevan.android.kafshdoozak.LauncherActivity;
import ir.bratevan.android.kafshdoozak.screens.convert.share.SharedLinks;
import ir.bratevan.android.kafshdoozak.screens.gallery.SavedCartoons;
import ir.bratevan.android.kafshdoozak.screens.showcase.ShowCaseScreen;
import ir.bratevan.android.kafshdoozak.screens.signup.gender.GenderScreen;
import ir.bratevan.android.kafshdoozak.screens.ticket.EventScreenTest;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozakfinal.R;

import static ir.bratevan.android.kafshdoozak.AppDriver.runFrames;
import static ir.bratevan.android.kafshdoozak.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Choosing a cartoon for an event and uploading it, from the first event card's send button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1000dp-h600dp-land-mdpi")
public class CartoonSelectScreenTest {

    @Test
    public void aNewUserRegistersAndTheCheckedCartoonIsUploadedToTheEventAndItsLinkShared() throws Exception {
        LauncherActivity activity = SavedCartoons.atMainMenu();
        SavedCartoons.put("cat", 3);
        SavedCartoons.put("long", 310);
        SavedCartoons.put("broken", 3);
        // Deleting the first sound part leaves "broken" listed without its audio, which the picker
        // must report as damaged.
        new File(SavedCartoons.folder(), "broken__0.amrr").delete();
        EventScreenTest.send(activity, EventScreenTest.openEvents(activity, true));
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof CartoonSelectScreen));
        CartoonSelectScreen select = (CartoonSelectScreen) activity.getLifecycle();

        // no nickname yet: the basic registration comes first, then the upload goes on by itself
        tap(activity, 180, 295);
        tap(activity, 620, 440);
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof GenderScreen));
        assertEquals(activity.getString(R.string.event_registration_required), AppDriver.notice());
        tap(activity, 625, 350);
        AppDriver.type(activity, "Sara\n");
        // The condition never holds, so this waits the full two frames to let the typed name
        // settle before the next tap.
        runFrames(2, () -> false);
        tap(activity, 500, 487);
        // Identity, not type, is checked: after registration the app must return to the very same
        // picker instance.
        assertTrue(runFrames(10, () -> activity.getLifecycle() == select));
        assertEquals(activity.getString(R.string.event_animation_soundFile_is_Damaged), AppDriver.notice());

        tap(activity, 480, 295);
        tap(activity, 620, 440);
        assertTrue(AppDriver.notice(), AppDriver.notice().startsWith(activity.getString(R.string.event_cartoon_max_1)));

        tap(activity, 780, 295);
        tap(activity, 620, 440);
        // The upload has finished once the picker's navigator shows its own upload screen, and
        // cartoonResult is read only after that.
        assertTrue(runFrames(10, () -> select.navigator.getCurrentScreen() == select.uploadScreen));
        long id = select.cartoonResult.getId();
        assertEquals("cat", Backend.cartoon(id, "name"));
        assertEquals(1L, Backend.cartoon(id, "eventId"));
        assertEquals(3L, Backend.cartoon(id, "timeLength"));
        // The zip must hold exactly these two entries, in this order, named from the cartoon.
        assertEquals(Arrays.asList("cat.kaf", "cat__0.amr"),
                SharedLinks.entries(SharedLinks.fetch("http://www.storyserver.example/media/cartoon_" + id + ".zip")));
        // The upload must also stamp LAST_FREE_GOLDEN_TICKET_TIME; any positive value passes.
        assertTrue(AppSession.getInstance().getSettings().getLong(PrefKey.LAST_FREE_GOLDEN_TICKET_TIME, 0L) > 0);

        tap(activity, 506, 395);
        // The share link appears asynchronously, so it is polled, and the same zip must stand
        // behind it.
        assertTrue(runFrames(10, () -> SharedLinks.link(activity) != null));
        assertEquals(Arrays.asList("cat.kaf", "cat__0.amr"), SharedLinks.entries(SharedLinks.fetch(SharedLinks.link(activity))));
        tap(activity, 500, 519);
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof ShowCaseScreen));
    }
}
