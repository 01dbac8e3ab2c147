/*
 * Drives the showcase screen end to end in Robolectric, starting each test at the main menu as a
 * new user. Two backend clients, a freshly signed-up uploader and the moderator, put cartoons into
 * the contest event and review them. The helper class then opens the showcase, finds rows by
 * source, selection or event, and compares the cartoon names they show. Taps go through AppDriver
 * at screen coordinates, and runFrames polls each expected state (next screen, notice, file on
 * disk).
 */
package ir.bratevan.android.kafshdoozak.screens.showcase;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import backend.Client;
import ir.bratevan.android.kafshdoozak.AppDriver;
import ir.bratevan.android.kafshdoozak.LauncherActivity;
import ir.bratevan.android.kafshdoozak.screens.create.StageScreen;
import ir.bratevan.android.kafshdoozak.screens.lanpg.LanpgScreen;
import ir.bratevan.android.kafshdoozak.screens.player.ShowcasePlayerScreen;
import ir.bratevan.android.kafshdoozak.screens.popular.PopularCartoonScreen;
import ir.bratevan.android.kafshdoozak.screens.ticket.EventScreen;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.user.User;
import ir.bratevan.android.kafshdoozakfinal.R;

import static ir.bratevan.android.kafshdoozak.AppDriver.notice;
import static ir.bratevan.android.kafshdoozak.AppDriver.runFrames;
import static ir.bratevan.android.kafshdoozak.AppDriver.tap;
import static ir.bratevan.android.kafshdoozak.screens.showcase.Showcase.names;
import static ir.bratevan.android.kafshdoozak.screens.showcase.Showcase.row;
import static ir.bratevan.android.kafshdoozak.screens.showcase.Showcase.scrollTo;
import static ir.bratevan.android.kafshdoozak.screens.showcase.Showcase.tapOn;
import static ir.bratevan.android.kafshdoozak.util.net.cartoon.CartoonListType.NEW;
import static ir.bratevan.android.kafshdoozak.util.net.cartoon.CartoonListType.POPULAR_DAY;
import static ir.bratevan.android.kafshdoozak.util.net.cartoon.CartoonListType.SELECTED;
import static ir.bratevan.android.kafshdoozak.util.net.cartoon.CartoonListType.TOP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The showcase home and its rows, an empty row's list, the banners, a cartoon watched from a row
 * and the guide behind an unverified cartoon's badge.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1000dp-h600dp-land-mdpi")
public class ShowCaseScreenTest {
    /**
     * Replaced before every test, so no test sees another's screen stack.
     */
    private LauncherActivity activity;
    /**
     * A second account, separate from the app's session user, so its uploads never count as the
     * user's own cartoons.
     */
    private Client uploader;
    private Client moderator;

    /**
     * Runs before each test: the activity first, then a new uploader account and a moderator
     * session for the reviews.
     */
    @Before
    public void startAsNewUser() throws Exception {
        activity = AppDriver.startAtMainMenu();
        // Signs up a new account on every run, so earlier tests' uploads never belong to this
        // uploader.
        uploader = Client.signUp("سارا");
        moderator = Client.logIn(Showcase.MODERATOR, "moderator");
    }

    /** A cartoon the uploader sends to the contest, reviewed by its moderator. */
    private long upload(String name, String review) throws Exception {
        // Every upload goes to the contest event. The review string then decides which rows the
        // cartoon reaches, as the assertions below expect.
        long id = uploader.upload(name, Showcase.CONTEST, 3);
        moderator.review(id, review);
        // The id is returned so a caller can act on the cartoon afterwards, for example by liking
        // it.
        return id;
    }

    @Test
    public void rowsShowTheirCategoriesCartoonsAndAnUnverifiedOwnCartoonLeadsToTheGuide() throws Exception {
        // Random five-letter names make a false match with other cartoons on the server unlikely,
        // so the contains checks below test these uploads.
        String selected = Showcase.word(), liked = Showcase.word(), fresh = Showcase.word(), own = Showcase.word();
        upload(selected, "SELECTED_CANDIDATE");
        // Only this cartoon gets a like, and it is the one expected in the TOP and POPULAR_DAY
        // rows.
        uploader.like(upload(liked, "VERIFIED"));
        upload(fresh, "VERIFIED");
        // A client built from the session's email and server key uploads as the app's own user, so
        // this cartoon belongs in the USER row. The moderator then marks it unverified, which
        // gives its card the badge tapped below.
        User me = AppSession.getInstance().getUserInfo();
        moderator.review(new Client(me.getEmail(), me.getServerKey()).upload(own, Showcase.CONTEST, 3), "UNVERIFIED");

        // Returns only once the status view reports DOWNLOADED and every card shows its image.
        ShowCaseScreen screen = Showcase.open(activity);

        // containsAll leaves room for other cartoons in the row and ignores their order; only
        // membership is checked.
        assertTrue(names(Showcase.eventRow(screen, Showcase.CONTEST)).containsAll(Arrays.asList(fresh, liked, selected)));
        assertTrue(names(row(screen, ShowcaseSource.SELECTION, SELECTED)).contains(selected));
        assertTrue(names(row(screen, ShowcaseSource.SELECTION, TOP)).contains(liked));
        assertTrue(names(row(screen, ShowcaseSource.SELECTION, POPULAR_DAY)).contains(liked));
        // The NEW row must hold the selected, liked and plain verified uploads alike.
        assertTrue(names(row(screen, ShowcaseSource.SELECTION, NEW)).containsAll(Arrays.asList(fresh, liked, selected)));
        // A null selection matches the USER row whatever selection its panel carries.
        ImageShowcase<?> mine = row(screen, ShowcaseSource.USER, null);
        // Exact equality here: the new user owns only the one unverified cartoon.
        assertEquals(Collections.singletonList(own), names(mine));

        // the unverify badge sits 16 units right of and 10 above the card's corner
        scrollTo(activity, mine);
        ShowcaseView card = mine.getItems().get(0);
        // The offsets are taken from the card's position after scrolling, so they land on the same
        // spot wherever the list stopped.
        tap(activity, card.getX() + 31, card.getY() + 5);
        // Robolectric records the intent instead of opening a browser, and this call takes the
        // next one the tap started.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://www.app.example/guide-to-make-better-cartoon.html", browser.getDataString());
    }

    @Test
    public void aTappedCartoonIsDownloadedUnpackedAndPlayed() throws Exception {
        String name = Showcase.word();
        upload(name, "VERIFIED");
        ShowCaseScreen screen = Showcase.open(activity);
        ImageShowcase<?> contest = Showcase.eventRow(screen, Showcase.CONTEST);
        // The single fresh upload must head the contest row, since the test taps the first card.
        assertEquals(name, names(contest).get(0));

        scrollTo(activity, contest);
        // Taps the centre of the first card.
        tapOn(activity, contest.getItems().get(0));

        // Polls frames until the player screen is current, failing if it does not appear within
        // the limit of 10.
        assertTrue(runFrames(10, () -> activity.getLifecycle() instanceof ShowcasePlayerScreen));
        // A file named after the cartoon, with a .kaf ending, in the unzip cache shows the
        // download was also unpacked.
        assertTrue(new File(android.os.Environment.getExternalStorageDirectory(),
                "acmestudio/kafshdoozak2/cache/cartoonsUnZip/" + name + ".kaf").isFile());
    }

    @Test
    public void bannersOpenThePopularListTheEventsAndTheStage() throws Exception {
        ShowCaseScreen screen = Showcase.open(activity);
        // a new user has no cartoon: the row's title finds none, and its banner offers to send one
        ImageShowcase<?> mine = row(screen, ShowcaseSource.USER, null);
        scrollTo(activity, mine);
        tap(activity, 200, mine.getY() + 20);
        // notice() returns the app's current notice text, which must match the string resource
        // within 5.
        assertTrue(runFrames(5, () -> activity.getString(R.string.showcase_no_cartoon).equals(notice())));

        Showcase.tapBanner(activity, screen, "POPULAR");
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof PopularCartoonScreen));
        activity.onBackPressed();
        // Identity, not type: going back must resume the same showcase instance.
        assertTrue(runFrames(5, () -> activity.getLifecycle() == screen));

        Showcase.tapBanner(activity, screen, "SEND_CARTOON");
        assertTrue(runFrames(10, () -> activity.getLifecycle() instanceof EventScreen));
        activity.onBackPressed();
        // Leaving the event list lands on the main menu with the session no longer active, so the
        // showcase has to be opened again before the STAGE banner.
        assertTrue(runFrames(10, () -> activity.getLifecycle() instanceof LanpgScreen && !AppSession.isActive));
        ShowCaseScreen again = Showcase.open(activity);
        Showcase.tapBanner(activity, again, "STAGE");
        assertTrue(runFrames(10, () -> activity.getLifecycle() instanceof StageScreen));
    }
}
