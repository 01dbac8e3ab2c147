/*
 * Tests the list that a showcase row's "more" button opens, using backend clients: one user
 * uploads cartoons to the contest, and a moderator verifies each one so it appears.
 * openContestList walks from the showcase to the list, and names flattens the list's rows of cards
 * for comparison. The tests cover the whole row being listed, the paging of a long list as it is
 * dragged, and how appendExtraRows, called through reflection, fills a short last row.
 */
package ir.bratevan.android.kafshdoozak.screens.morecartoon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import backend.Client;
import ir.bratevan.android.kafshdoozak.AppDriver;
import ir.bratevan.android.kafshdoozak.LauncherActivity;
import ir.bratevan.android.kafshdoozak.screens.showcase.ImageShowcase;
import ir.bratevan.android.kafshdoozak.screens.showcase.ShowCaseScreen;
import ir.bratevan.android.kafshdoozak.screens.showcase.Showcase;
import ir.bratevan.android.kafshdoozak.screens.showcase.ShowcaseView;
import ir.bratevan.android.kafshdoozak.util.model.data.Cartoon;

import static ir.bratevan.android.kafshdoozak.AppDriver.drag;
import static ir.bratevan.android.kafshdoozak.AppDriver.runFrames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A showcase row's "more" list and its paging as it is scrolled. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1000dp-h600dp-land-mdpi")
public class MoreCartoonScreenTest {
    /**
     * Fresh for each test: the activity at the main menu, an uploader signed up under a random
     * word, and the moderator account.
     */
    private LauncherActivity activity;
    private Client uploader;
    private Client moderator;

    @Before
    public void startAsNewUser() throws Exception {
        activity = AppDriver.startAtMainMenu();
        uploader = Client.signUp(Showcase.word());
        moderator = Client.logIn(Showcase.MODERATOR, "moderator");
    }

    /** Sends cartoons to the contest, verified by its moderator; returns their names. */
    private List<String> upload(int count) throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            names.add(Showcase.word());
            // Each cartoon is uploaded and then verified by the moderator through the upload's
            // return value.
            moderator.review(uploader.upload(names.get(i), Showcase.CONTEST, 3), "VERIFIED");
        }
        return names;
    }

    /** Taps the contest row's "more" button on the showcase and waits for the list. */
    private MoreCartoonScreen openContestList() throws Exception {
        ShowCaseScreen showcase = Showcase.open(activity);
        ImageShowcase<?> contest = Showcase.eventRow(showcase, Showcase.CONTEST);
        // The contest row is scrolled into view first, so the tap lands on its more button.
        Showcase.scrollTo(activity, contest);
        Showcase.tapOn(activity, contest.getMoreButton());
        assertTrue(runFrames(10, () -> activity.getLifecycle() instanceof MoreCartoonScreen));
        return (MoreCartoonScreen) activity.getLifecycle();
    }

    /**
     * Collects card names across all rows in display order.
     */
    private static List<String> names(MoreCartoonScreen screen) {
        List<String> names = new ArrayList<>();
        for (CartoonRow row : screen.carousel.getItems())
            for (ShowcaseView card : row.getItems())
                names.add(card.getData().getInfo().getName());
        return names;
    }

    private static CartoonRow lastRow(MoreCartoonScreen screen) {
        // Returns the carousel's last row; throws if the carousel has no rows.
        return screen.carousel.getItems().get(screen.carousel.getItems().size() - 1);
    }

    @Test
    public void moreOpensTheRowsWholeList() throws Exception {
        List<String> sent = upload(6);

        MoreCartoonScreen more = openContestList();

        // Uses containsAll, not equals, because the contest may already hold cartoons from other
        // uploads.
        assertTrue(names(more).containsAll(sent));
    }

    @Test
    public void aLongListComesPageByPageAndAsksTheServerForMoreAtItsEnd() throws Exception {
        upload(95);
        MoreCartoonScreen more = openContestList();
        // the showcase fetched 90; the list shows them 30 at a time
        assertEquals(30, names(more).size());

        // Each drag moves the finger 450 pixels up, toward the list's end; up to 40 drags are
        // made, stopping once more than the 90 the showcase fetched are listed, which shows a
        // further page came from the server.
        for (int i = 0; i < 40 && names(more).size() <= 90; i++) {
            drag(activity, 500, 550, 500, 100);
            runFrames(1, () -> false);
        }
        assertTrue(names(more).size() > 90);
    }

    @Test
    public void aShortLastRowTakesFewerNewCartoonsThanItHasRoomFor() throws Exception {
        upload(3);
        MoreCartoonScreen more = openContestList();
        List<Cartoon> listed = new ArrayList<>();
        for (CartoonRow row : more.carousel.getItems())
            for (ShowcaseView card : row.getItems())
                listed.add(card.getData().getInfo());
        // what the list does with each page the server sends at its end
        Method append = MoreCartoonScreen.class.getDeclaredMethod("appendExtraRows", List.class);
        append.setAccessible(true);
        // The first page has 4 minus the last row's size: with three cards there, subList(0, 1)
        // passes one cartoon; a last row of more than four would make that size negative and
        // throw. Both pages reuse cartoons already listed.
        append.invoke(more, listed.subList(0, 4 - lastRow(more).getItems().size()));
        append.invoke(more, listed.subList(0, 1));
        // After both pages the last row must hold two cards.
        assertEquals(2, lastRow(more).getItems().size());
    }
}
