/*
 * Opens the showcase's search and types queries into it. A word must match both a cartoon's name
 * and an uploader's name. Empty and unknown words must each give their own notice and keep the
 * search screen open.
 */
package ir.bratevan.android.kafshdoozak.screens.search;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import backend.Client;
import ir.bratevan.android.kafshdoozak.AppDriver;
import ir.bratevan.android.kafshdoozak.LauncherActivity;
import ir.bratevan.android.kafshdoozak.screens.morecartoon.MoreCartoonScreen;
import ir.bratevan.android.kafshdoozak.screens.showcase.Showcase;
import ir.bratevan.android.kafshdoozakfinal.R;

import static ir.bratevan.android.kafshdoozak.AppDriver.notice;
import static ir.bratevan.android.kafshdoozak.AppDriver.runFrames;
import static ir.bratevan.android.kafshdoozak.AppDriver.tap;
import static ir.bratevan.android.kafshdoozak.AppDriver.type;
import static org.junit.Assert.assertTrue;

/** Searching the showcase's cartoons: by a cartoon's name, topped up with its uploader's name. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1000dp-h600dp-land-mdpi")
public class SearchScreenTest {
    private LauncherActivity activity;

    @Before
    public void openSearch() throws Exception {
        activity = AppDriver.startAtMainMenu();
    }

    /**
     * The button's middle is (8 + 60/2, 29 + 60/2) = (38, 59).
     */
    private void tapSearch() throws Exception {
        Showcase.open(activity);
        // the showcase's search button, 60 units square at (8, 29)
        tap(activity, 38, 59);
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof SearchScreen));
    }

    @Test
    public void aWordFindsTheCartoonsNamedSoAndThoseOfUploadersNamedSo() throws Exception {
        // Two verified cartoons tie the word in two ways: one is named word, and the other, named
        // other, comes from an uploader named word.
        String word = Showcase.word(), other = Showcase.word();
        Client moderator = Client.logIn(Showcase.MODERATOR, "moderator");
        moderator.review(Client.signUp(Showcase.word()).upload(word, Showcase.CONTEST, 3), "VERIFIED");
        moderator.review(Client.signUp(word).upload(other, Showcase.CONTEST, 3), "VERIFIED");
        tapSearch();

        type(activity, word + "\n");

        assertTrue(runFrames(10, () -> activity.getLifecycle() instanceof MoreCartoonScreen));
        // containsAll rather than equals, since the result list may hold further matches.
        assertTrue(Showcase.listed((MoreCartoonScreen) activity.getLifecycle()).containsAll(Arrays.asList(word, other)));
    }

    @Test
    public void anEmptyOrUnmatchedSearchIsToldSo() throws Exception {
        tapSearch();

        // Only a newline: the empty query is rejected with search_empty.
        type(activity, "\n");
        assertTrue(runFrames(3, () -> activity.getString(R.string.search_empty).equals(notice())));

        // A new word with nothing uploaded under it in this test gets search_no_match_found, and
        // the app stays on SearchScreen.
        type(activity, Showcase.word() + "\n");
        assertTrue(runFrames(10, () -> activity.getString(R.string.search_no_match_found).equals(notice())));
        assertTrue(activity.getLifecycle() instanceof SearchScreen);
    }
}
