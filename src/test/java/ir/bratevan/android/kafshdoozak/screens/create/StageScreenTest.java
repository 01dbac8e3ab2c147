/*
 * Drives the stage from the main menu and checks what a recording leaves in the SavedCartoons
 * folder and which screen follows. It places the park scene and actor, records segments, and saves
 * under a typed name. Each test starts on the stage through the @Before step. placeSceneAndActor
 * and record are reusable tap sequences. runFrames with a condition that never holds just lets its
 * whole budget pass, which spaces taps around the recording buttons' two-second lockout.
 */
package ir.bratevan.android.kafshdoozak.screens.create;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import ir.bratevan.android.kafshdoozak.AppDriver;
import ir.bratevan.android.kafshdoozak.LauncherActivity;
import ir.bratevan.android.kafshdoozak.screens.chest.ChestScreen;
import ir.bratevan.android.kafshdoozak.screens.convert.share.ShareSelectCartoonScreen;
import ir.bratevan.android.kafshdoozak.screens.gallery.GalleryScreen;
import ir.bratevan.android.kafshdoozak.screens.gallery.SavedCartoons;
import ir.bratevan.android.kafshdoozak.screens.lanpg.LanpgScreen;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefsStore;
import ir.bratevan.android.kafshdoozakfinal.R;

import static ir.bratevan.android.kafshdoozak.AppDriver.field;
import static ir.bratevan.android.kafshdoozak.AppDriver.runFrames;
import static ir.bratevan.android.kafshdoozak.AppDriver.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stage, from the main menu, with the park pack the first sync brings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1000dp-h600dp-land-mdpi")
public class StageScreenTest {
    LauncherActivity activity;

    @Before
    public void openStage() throws Exception {
        // Each test gets its app at the main menu from SavedCartoons.atMainMenu before tapping
        // into the stage.
        activity = SavedCartoons.atMainMenu();
        tap(activity, 660, 540);
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof StageScreen));
    }

    /** The park scene and actor from the open panels, then the confirm button. */
    void placeSceneAndActor() throws Exception {
        tap(activity, 158, 148);
        // A condition that never holds makes runFrames spend the whole budget of 0.5, so each
        // panel pick settles before the next tap.
        runFrames(0.5, () -> false);
        tap(activity, 115, 148);
        runFrames(0.5, () -> false);
    }

    /** Start (or resume) and stop; the recording buttons take a tap only two seconds after the last one. */
    void record(float x, float y) throws Exception {
        tap(activity, x, y);
        // 2.2 rather than 2 leaves a margin past the two-second lockout before the stop tap, and
        // again before any later tap.
        runFrames(2.2, () -> false);
        tap(activity, 509, 553);
        runFrames(2.2, () -> false);
    }

    static List<String> lines(String file) throws Exception {
        // Reads a saved file as UTF-8 lines from the SavedCartoons folder; the file must exist or
        // the read throws.
        return Files.readAllLines(new File(SavedCartoons.folder(), file).toPath(), StandardCharsets.UTF_8);
    }

    static String stageMessage(LauncherActivity activity) throws Exception {
        // The stage shows refusals in its notifBox, read as text through AppDriver.message.
        return AppDriver.message(activity.getLifecycle(), "notifBox");
    }

    @Test
    public void recordingPausedAndResumedIsSavedUnderItsNameWithOneTrackASegment() throws Exception {
        placeSceneAndActor();
        tap(activity, 936, 541);
        // Starts the first segment at the same button record uses; the drag below happens while
        // recording, so the actor's motion is captured.
        tap(activity, 492, 546);
        runFrames(1, () -> false);
        AppDriver.drag(activity, 200, 260, 500, 300);
        runFrames(1.2, () -> false);
        tap(activity, 509, 553);
        runFrames(2.2, () -> false);
        // Resumes and stops again, so the cartoon ends with two segments and two audio tracks,
        // cat__0 and cat__1.
        record(492, 546);
        tap(activity, 938, 549);
        tap(activity, 510, 317);
        // The newline submits the typed name.
        AppDriver.type(activity, "cat\n");

        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof GalleryScreen));
        List<String> kaf = lines("cat.kaf");
        assertEquals("version:2.1.0", kaf.get(0));
        // The third line holds the times after "times:", separated by @, one per segment, so two
        // segments give 2.
        assertEquals(2, kaf.get(2).substring("times:".length()).split("@").length);
        assertEquals(2, kaf.stream().filter("--STAGE--"::equals).count());
        assertEquals("BACKGROUND:park_scene", kaf.get(kaf.indexOf("--STAGE--") + 1));
        assertEquals("park_actor", kaf.get(kaf.indexOf("--STAGE--") + 3));
        // The first pose sits three lines after the first --ANIMATION-- marker and the last one
        // just before the first segment's end marker, so both belong to the dragged segment.
        int first = kaf.indexOf("--ANIMATION--") + 3;
        int last = kaf.indexOf("--END-OF-ANIMATION-SEGMENT--") - 1;
        assertNotEquals("the dragged actor moved", kaf.get(first), kaf.get(last));
        // the stage (78..922 x 47..553) maps onto the whole 1000x600 animation with one scale
        String[] from = kaf.get(first).split("@"), to = kaf.get(last).split("@");
        // Worked number: the drag moves 300 screen pixels across (200 to 500) on a stage
        // 922-78=844 wide that maps to 1000, so the x change is about 355.5, within 5.
        assertEquals(300 * 1000f / 844, Float.parseFloat(to[0]) - Float.parseFloat(from[0]), 5);
        // The drag moves 40 pixels down (260 to 300) on a stage 553-47=506 high that maps to 600,
        // about 47.4; both ratios are near 1.185, hence one scale.
        assertEquals(40 * 600f / 506, Float.parseFloat(to[1]) - Float.parseFloat(from[1]), 5);
        // Only the first five bytes of each track are compared with the AMR header.
        for (String track : new String[]{"cat__0.amrr", "cat__1.amrr"})
            assertArrayEquals("#!AMR".getBytes(), java.util.Arrays.copyOf(Files.readAllBytes(
                    new File(SavedCartoons.folder(), track).toPath()), 5));
        assertTrue(new File(SavedCartoons.folder(), "cat.jpgg").length() > 0);
        // Read with a default of false, so the assertion passes only if saving stored true.
        assertTrue(new PrefsStore(activity).getBoolean(PrefKey.FIRST_CARTOON, false));

        // the share-link list opened from this gallery leaves back to it
        tap(activity, 945, 540);
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof ShareSelectCartoonScreen));
        activity.onBackPressed();
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof GalleryScreen));
    }

    @Test
    public void forbiddenAndTakenNamesAreRefusedAndNoNameGivesANumberedOne() throws Exception {
        // A saved cartoon named cat makes that name taken before this save.
        SavedCartoons.put("cat", 2);
        placeSceneAndActor();
        tap(activity, 936, 541);
        record(492, 546);
        tap(activity, 938, 549);
        tap(activity, 510, 317);

        // A name with a dot is refused with the invalid-name message, and nothing is written under
        // it.
        AppDriver.type(activity, "a.b\n");
        assertEquals(activity.getString(R.string.invalid_animation_name), stageMessage(activity));
        // Three backspaces erase "a.b" before "cat" is typed; the taken name gets the duplicate
        // message and the stage stays current.
        AppDriver.type(activity, "\b\b\bcat\n");
        assertEquals(activity.getString(R.string.duplicate_animation_name), stageMessage(activity));
        assertTrue(activity.getLifecycle() instanceof StageScreen);
        // Erasing the name and submitting it empty makes the app save under the
        // cartoon_name_prefix string followed by 1.
        AppDriver.type(activity, "\b\b\b\n");

        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof GalleryScreen));
        assertTrue(new File(SavedCartoons.folder(), activity.getString(R.string.cartoon_name_prefix) + "1.kaf").exists());
        assertFalse(new File(SavedCartoons.folder(), "a.b.kaf").exists());
    }

    @Test
    public void aCallPausesTheRecordingAndOneLeftWithoutSavingIsNotKept() throws Exception {
        placeSceneAndActor();
        tap(activity, 936, 541);
        tap(activity, 492, 546);
        runFrames(1.2, () -> false);
        // Makes the shadow TelephonyManager report a ringing call in the middle of recording.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        // state is private, so AppDriver.field reads it; the call alone must put the stage in
        // PAUSE.
        assertEquals(ScreenState.PAUSE, field(activity.getLifecycle(), "state"));
        tap(activity, 938, 549);
        // Leaving through this dialog button returns to the main menu without saving.
        tap(activity, 490, 453);

        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof LanpgScreen));
        // No .kaf file at all may remain in the folder, not just none named after the recording.
        assertEquals(0, SavedCartoons.folder().list((dir, name) -> name.endsWith(".kaf")).length);
    }

    @Test
    public void purchaseOpensTheChestAtOnceOrAfterAskingWhenSomethingIsPlaced() throws Exception {
        // With nothing placed, the purchase button opens the chest at once.
        tap(activity, 880, 37);
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof ChestScreen));

        activity.onBackPressed();
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof LanpgScreen));
        tap(activity, 660, 540);
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof StageScreen));
        placeSceneAndActor();
        // With a scene and actor placed, the same tap only asks first; the stage stays current
        // until the confirming tap that follows.
        tap(activity, 880, 37);
        runFrames(0.5, () -> false);
        assertTrue(activity.getLifecycle() instanceof StageScreen);
        tap(activity, 522, 332);
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof ChestScreen));
    }
}
