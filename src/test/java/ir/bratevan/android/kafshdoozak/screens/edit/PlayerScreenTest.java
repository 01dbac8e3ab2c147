/*
 * Opens a gallery holding the single cartoon cat and taps it open in the player. Playback is
 * checked through the PlayState of the private playerController. Renaming and deleting from the
 * edit menu are checked by whether the matching .kaf file exists in the SavedCartoons folder.
 * Sharing and export are checked from the player's bottom buttons. Each test gets a fresh player
 * from the @Before step.
 */
package ir.bratevan.android.kafshdoozak.screens.edit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import ir.bratevan.android.kafshdoozak.LauncherActivity;
import ir.bratevan.android.kafshdoozak.screens.convert.share.SharedLinks;
import ir.bratevan.android.kafshdoozak.screens.export.ExportScreen;
import ir.bratevan.android.kafshdoozak.screens.gallery.GalleryScreen;
import ir.bratevan.android.kafshdoozak.screens.gallery.GalleryScreenTest;
import ir.bratevan.android.kafshdoozak.screens.gallery.SavedCartoons;
import ir.bratevan.android.kafshdoozak.util.animation3.NavAnimationPlayer;
import ir.bratevan.android.kafshdoozak.util.animation3.PlayState;

import static ir.bratevan.android.kafshdoozak.AppDriver.runFrames;
import static ir.bratevan.android.kafshdoozak.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The player of an own cartoon, opened by a tap in the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1000dp-h600dp-land-mdpi")
public class PlayerScreenTest {
    LauncherActivity activity;
    /**
     * Captured once the player is current, so state() can read its controller.
     */
    PlayerScreen player;

    @Before
    public void openPlayer() throws Exception {
        activity = GalleryScreenTest.openGallery("cat");
        tap(activity, 180, 295);
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof PlayerScreen));
        player = (PlayerScreen) activity.getLifecycle();
    }

    /**
     * playerController is private, so reflection reads it from the captured player and asks for
     * its current PlayState.
     */
    PlayState state() throws ReflectiveOperationException {
        Field controller = PlayerScreen.class.getDeclaredField("playerController");
        controller.setAccessible(true);
        return ((NavAnimationPlayer) controller.get(player)).getState();
    }

    /**
     * A cartoon counts as saved when its .kaf file exists; the other files of the cartoon are not
     * checked.
     */
    static boolean saved(String name) {
        return new File(SavedCartoons.folder(), name + ".kaf").exists();
    }

    @Test
    public void pauseAndPlayThenEditRenamesTheCartoon() throws Exception {
        // The cartoon is already playing as soon as the player opens.
        assertEquals(PlayState.PLAY, state());
        // The pause tap leaves the controller in IDLE, and a second tap on the same button plays
        // again.
        tap(activity, 148, 558);
        assertEquals(PlayState.IDLE, state());
        tap(activity, 148, 558);
        assertEquals(PlayState.PLAY, state());

        tap(activity, 951, 557);
        tap(activity, 501, 151);
        // The newline submits the new name, which takes the player back to the gallery.
        ir.bratevan.android.kafshdoozak.AppDriver.type(activity, "pup\n");

        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof GalleryScreen));
        assertTrue(saved("pup"));
        // Renaming moves the cartoon: pup.kaf exists and cat.kaf is gone.
        assertFalse(saved("cat"));
    }

    @Test
    public void editDeleteRemovesTheCartoonAfterAskingAndReturnsToTheGallery() throws Exception {
        tap(activity, 951, 557);
        tap(activity, 501, 285);
        // The delete entry asks first; this tap answers the question, and only then is the file
        // removed.
        tap(activity, 620, 340);

        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof GalleryScreen));
        assertFalse(saved("cat"));
    }

    @Test
    public void shareLinkSendsTheCartoonToAMirrorAndExportOpensTheExportScreen() throws Exception {
        tap(activity, 880, 560);
        assertTrue(runFrames(10, () -> SharedLinks.link(activity) != null));
        // The player's share button leads to the same link check as the share list: the zip behind
        // the link holds cat.kaf and one track.
        assertEquals(Arrays.asList("cat.kaf", "cat__0.amr"), SharedLinks.entries(SharedLinks.fetch(SharedLinks.link(activity))));

        tap(activity, 814, 558);
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof ExportScreen));
    }
}
