/*
 * Opens a gallery holding two saved cartoons, enters the share-link list from it, picks one
 * cartoon and confirms. It then checks that the link the app offers through the share chooser
 * serves a zip holding exactly that cartoon's file and its one audio track. SharedLinks reads the
 * chooser intent, then fetches and unpacks what the link serves.
 */
package ir.bratevan.android.kafshdoozak.screens.convert.share;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import ir.bratevan.android.kafshdoozak.LauncherActivity;
import ir.bratevan.android.kafshdoozak.screens.gallery.GalleryScreenTest;

import static ir.bratevan.android.kafshdoozak.AppDriver.runFrames;
import static ir.bratevan.android.kafshdoozak.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sharing a link to an own cartoon from the gallery's share list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1000dp-h600dp-land-mdpi")
public class ShareSelectCartoonScreenTest {

    @Test
    public void aChosenCartoonIsSentToAMirrorAndItsLinkOfferedToOtherApps() throws Exception {
        LauncherActivity activity = GalleryScreenTest.openGallery("cat", "dog");
        tap(activity, 945, 540);
        // The tap just before is the one that opens the share list; the test fails if the list is
        // not the current screen within a budget of 5.
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof ShareSelectCartoonScreen));

        // Picks a cartoon row and then the confirming button; the entries asserted below show that
        // the picked cartoon is cat.
        tap(activity, 480, 295);
        tap(activity, 620, 440);

        // The link exists only once the cartoon has been sent and the chooser started, so the test
        // keeps running frames until a chooser intent appears.
        assertTrue(runFrames(10, () -> SharedLinks.link(activity) != null));
        // entries skips ahead to the first zip local-header signature, so the fetched bytes may
        // carry a prefix before the zip.
        assertEquals(Arrays.asList("cat.kaf", "cat__0.amr"), SharedLinks.entries(SharedLinks.fetch(SharedLinks.link(activity))));
        // Offering the link leaves the share list as the current screen.
        assertTrue(activity.getLifecycle() instanceof ShareSelectCartoonScreen);
    }
}
