/*
 * Tests the gallery of saved cartoons. SavedCartoons seeds the animations folder, taps walk from
 * the main menu to the gallery, and each test checks the screen that follows or the files left on
 * disk. openGallery, hold and rowButton are shared helpers, because every tile action needs a long
 * press on the first tile before its row buttons can be tapped. Screen state is read through the
 * activity's current lifecycle and, where needed, through private fields looked up by name.
 */
package ir.bratevan.android.kafshdoozak.screens.gallery;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import ir.bratevan.android.kafshdoozak.AppDriver;
import ir.bratevan.android.kafshdoozak.LauncherActivity;
import ir.bratevan.android.kafshdoozak.screens.convert.share.ShareSelectCartoonScreen;
import ir.bratevan.android.kafshdoozak.screens.create.StageScreen;
import ir.bratevan.android.kafshdoozak.screens.edit.PlayerScreen;
import ir.bratevan.android.kafshdoozak.screens.export.ExportScreen;
import ir.bratevan.android.kafshdoozak.util.animation2.AnimationItem;
import ir.bratevan.android.kafshdoozakfinal.R;

import static ir.bratevan.android.kafshdoozak.AppDriver.field;
import static ir.bratevan.android.kafshdoozak.AppDriver.runFrames;
import static ir.bratevan.android.kafshdoozak.AppDriver.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gallery of the user's own cartoons, reached from the main menu through the showcase tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1000dp-h600dp-land-mdpi")
public class GalleryScreenTest {
    /** Places of the first tile's row buttons, shown after a long press on it. */
    public static final float[] DELETE = {101, 250}, EDIT = {264, 250}, EXPORT = {198, 190};

    /** A new user at the main menu, with these cartoons saved (the last one the newest), opens the gallery. */
    public static LauncherActivity openGallery(String... cartoons) throws Exception {
        // Waits for the first sync so the park pack the seeded cartoons use is present, and only
        // then writes the files; put stamps each cartoon later than the files already in the
        // folder, so the last name given is the newest.
        LauncherActivity activity = SavedCartoons.atMainMenu();
        for (String name : cartoons)
            SavedCartoons.put(name, 3);
        // Main-menu showcase button first, then the gallery tab at (755, 50); the wait in between
        // is not checked, so a missed step only shows as the AssertionError naming the screen
        // actually reached.
        tap(activity, 505, 425);
        runFrames(3, () -> false);
        tap(activity, 755, 50);
        if (!runFrames(5, () -> activity.getLifecycle() instanceof GalleryScreen))
            throw new AssertionError("no gallery: " + activity.getLifecycle());
        return activity;
    }

    /** A finger held still on a point for a second (a long press), then lifted. */
    public static void hold(LauncherActivity activity, float x, float y) throws Exception {
        // Touches are dispatched straight to the root view of the content area.
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // DOWN and UP share downTime t, but UP's event time is t + 1000, so the gesture measures
        // as a one-second hold; the frame in between lets the screen see the press, and idling the
        // main looper 100 ms afterwards runs what the release posted.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        runFrames(1, () -> false);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A long press on the first tile, then a tap on one of its buttons. */
    public static void rowButton(LauncherActivity activity, float[] button) throws Exception {
        // (180, 295) is the first tile, the newest cartoon, so DELETE, EDIT and EXPORT act on it.
        hold(activity, 180, 295);
        tap(activity, button[0], button[1]);
    }

    static boolean saved(String name) {
        // Only the .kaf script is checked here; tests that care about the snapshot and sound track
        // check those files themselves.
        return new File(SavedCartoons.folder(), name + ".kaf").exists();
    }

    @Test
    public void cartoonsAreListedNewestFirstAndATapPlaysOne() throws Exception {
        LauncherActivity activity = openGallery("old", "new");

        // The first tile holds the newest cartoon, so a tap on it must play "new", which is read
        // from the player's private animationModel field.
        tap(activity, 180, 295);

        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof PlayerScreen));
        assertEquals("new", ((AnimationItem) field(activity.getLifecycle(), "animationModel")).getAnimation().getName());
    }

    @Test
    public void anEmptyGalleryOffersTheStage() throws Exception {
        LauncherActivity activity = openGallery();

        // With no cartoons, the gallery's button at (815, 475) leads to the stage.
        tap(activity, 815, 475);

        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof StageScreen));
    }

    @Test
    public void renameRefusesForbiddenAndTakenNamesThenSavesUnderTheNewName() throws Exception {
        LauncherActivity activity = openGallery("cat", "dog");
        GalleryScreen gallery = (GalleryScreen) activity.getLifecycle();
        rowButton(activity, EDIT);

        // "a-b" draws the invalid-name notice, and the three backspaces erase exactly those three
        // characters, so the field then holds "cat", the other cartoon's name.
        AppDriver.type(activity, "a-b\n");
        assertEquals(activity.getString(R.string.invalid_animation_name), AppDriver.message(gallery, "notifBox"));
        AppDriver.type(activity, "\b\b\bcat\n");
        assertEquals(activity.getString(R.string.duplicate_animation_name), AppDriver.message(gallery, "notifBox"));
        // These are the three files SavedCartoons writes per cartoon; each must move byte for byte
        // to the new name.
        String[] files = {".kaf", ".jpgg", "__0.amrr"};
        byte[][] dog = new byte[files.length][];
        for (int i = 0; i < files.length; i++)
            dog[i] = Files.readAllBytes(new File(SavedCartoons.folder(), "dog" + files[i]).toPath());
        // Erases "cat" and enters "pup", a valid name that no other cartoon uses.
        AppDriver.type(activity, "\b\b\bpup\n");

        for (int i = 0; i < files.length; i++) {
            assertArrayEquals(dog[i], Files.readAllBytes(new File(SavedCartoons.folder(), "pup" + files[i]).toPath()));
            assertFalse(new File(SavedCartoons.folder(), "dog" + files[i]).exists());
        }
        // The screen is back in NORMAL mode once the rename is done.
        assertEquals(GalleryMode.NORMAL, field(gallery, "mode"));
    }

    @Test
    public void deleteAsksFirstThenRemovesTheCartoonsFiles() throws Exception {
        LauncherActivity activity = openGallery("cat", "dog");
        rowButton(activity, DELETE);
        // (374, 340) on the confirm dialog dismisses it without deleting, so dog's script is still
        // there.
        tap(activity, 374, 340);
        assertTrue(saved("dog"));

        rowButton(activity, DELETE);
        // (620, 340) confirms, and all three of dog's files go, while cat, the older tile, stays.
        tap(activity, 620, 340);

        assertFalse(saved("dog"));
        assertFalse(new File(SavedCartoons.folder(), "dog__0.amrr").exists());
        assertFalse(new File(SavedCartoons.folder(), "dog.jpgg").exists());
        assertTrue(saved("cat"));
    }

    @Test
    public void rowExportOpensTheExportScreenAndTheToolbarLinkTheShareList() throws Exception {
        LauncherActivity activity = openGallery("cat");
        rowButton(activity, EXPORT);
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof ExportScreen));

        // Back from export returns to the gallery, whose toolbar link at (945, 540) opens the
        // share list.
        activity.onBackPressed();
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof GalleryScreen));
        tap(activity, 945, 540);
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof ShareSelectCartoonScreen));
    }
}
