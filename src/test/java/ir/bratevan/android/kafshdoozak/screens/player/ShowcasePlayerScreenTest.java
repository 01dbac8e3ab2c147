package ir.bratevan.android.kafshdoozak.screens.player;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import backend.Backend;
import backend.Client;
import ir.bratevan.android.kafshdoozak.AppDriver;
import ir.bratevan.android.kafshdoozak.LauncherActivity;
import ir.bratevan.android.kafshdoozak.screens.export.ExportScreen;
import ir.bratevan.android.kafshdoozak.screens.lanpg.LanpgScreen;
import ir.bratevan.android.kafshdoozak.screens.morecartoon.MoreCartoonScreen;
import ir.bratevan.android.kafshdoozak.screens.showcase.ImageShowcase;
import ir.bratevan.android.kafshdoozak.screens.showcase.ShowCaseScreen;
import ir.bratevan.android.kafshdoozak.screens.showcase.Showcase;
import ir.bratevan.android.kafshdoozak.util.animation3.PlayState;
import ir.bratevan.frameroid.sprite.Tooltip;
import ir.bratevan.frameroid.sprite.Widget;
import ir.bratevan.android.kafshdoozakfinal.R;

import static ir.bratevan.android.kafshdoozak.AppDriver.field;
import static ir.bratevan.android.kafshdoozak.AppDriver.notice;
import static ir.bratevan.android.kafshdoozak.AppDriver.runFrames;
import static ir.bratevan.android.kafshdoozak.AppDriver.tap;
import static ir.bratevan.android.kafshdoozak.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The showcase player: like, the view counted on leaving, next and previous, the uploader's cartoons, the
 * shared link and the export; and a moderator's review of the contest's cartoons.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1000dp-h600dp-land-mdpi")
public class ShowcasePlayerScreenTest {
    private LauncherActivity activity;
    private Client moderator;

    @Before
    public void startAsNewUser() throws Exception {
        activity = AppDriver.startAtMainMenu();
        moderator = Client.logIn(Showcase.MODERATOR, "moderator");
    }

    /** Cartoons sent to the contest by one new uploader, the last one first in the contest's row. */
    private long[] upload(String uploader, String review, String... names) throws Exception {
        Client client = Client.signUp(uploader);
        long[] ids = new long[names.length];
        for (int i = 0; i < names.length; i++) {
            ids[i] = client.upload(names[i], Showcase.CONTEST, 3);
            if (review != null)
                moderator.review(ids[i], review);
        }
        return ids;
    }

    /** Opens the showcase and plays the first cartoon of the contest's row. */
    private ShowcasePlayerScreen playContest() throws Exception {
        ShowCaseScreen showcase = Showcase.open(activity);
        ImageShowcase<?> contest = Showcase.eventRow(showcase, Showcase.CONTEST);
        Showcase.scrollTo(activity, contest);
        Showcase.tapOn(activity, contest.getItems().get(0));
        return nextPlayer(null);
    }

    private ShowcasePlayerScreen nextPlayer(ShowcasePlayerScreen before) throws Exception {
        assertTrue(runFrames(10, () -> activity.getLifecycle() instanceof ShowcasePlayerScreen
                && activity.getLifecycle() != before));
        return (ShowcasePlayerScreen) activity.getLifecycle();
    }

    private static String name(ShowcasePlayerScreen player) {
        return player.item.getData().getInfo().getName();
    }

    /** Taps a player control; the controls hide after a while, and a tap on the picture shows them again. */
    private void press(Widget control) throws Exception {
        // a frame first, as the controls may have hidden since the last one (back from the uploader's list, say)
        runFrames(0.1, () -> false);
        for (int i = 0; i < 2 && !control.isVisible(); i++) {
            tap(activity, 500, 300);
            runFrames(0.2, () -> false);
        }
        Showcase.tapOn(activity, control);
    }

    @Test
    public void aLikeAndTheViewAreCountedOnTheServer() throws Exception {
        long id = upload(Showcase.word(), "VERIFIED", Showcase.word())[0];
        ShowcasePlayerScreen player = playContest();

        press(player.likeButton);
        assertTrue(runFrames(5, () -> Boolean.TRUE.equals(player.item.getData().getSelected())));
        assertEquals(1, Backend.cartoon(id, "likes"));

        // a view counts once a third of the 3 s cartoon was watched
        runFrames(1.5, () -> false);
        press(player.back);
        assertTrue(runFrames(5, () -> Long.valueOf(1).equals(Backend.cartoon(id, "views"))));
        assertTrue(activity.getLifecycle() instanceof ShowCaseScreen);
    }

    @Test
    public void itPausesAndPlaysAndNextAndPreviousPlayTheRowsNeighboursUpToItsEnd() throws Exception {
        String older = Showcase.word(), newer = Showcase.word();
        upload(Showcase.word(), "VERIFIED", older, newer);
        ShowcasePlayerScreen player = playContest();
        assertEquals(newer, name(player));
        press(player.pause);
        assertEquals(PlayState.IDLE, player.player.getState());
        press(player.play);
        assertEquals(PlayState.PLAY, player.player.getState());

        press(player.nextCartoon);
        player = nextPlayer(player);
        assertEquals(older, name(player));
        press(player.previousCartoon);
        player = nextPlayer(player);
        assertEquals(newer, name(player));

        press(player.previousCartoon);
        assertTrue(runFrames(3, () -> activity.getString(R.string.showcase_no_more_cartoon).equals(notice())));
        assertTrue(activity.getLifecycle() == player);
    }

    @Test
    public void theUploadersCartoonsAreListedAndTheCartoonIsSharedAndExported() throws Exception {
        String first = Showcase.word(), second = Showcase.word();
        upload(Showcase.word(), "VERIFIED", first, second);
        ShowcasePlayerScreen player = playContest();

        press(player.userCartoons);
        assertTrue(runFrames(10, () -> activity.getLifecycle() instanceof MoreCartoonScreen));
        MoreCartoonScreen list = (MoreCartoonScreen) activity.getLifecycle();
        assertEquals(Arrays.asList(second, first), Showcase.listed(list));
        // at its end the list asks the server for more (touches wait meanwhile); back once it has the answer
        assertTrue(runFrames(10, () -> list.updateTimer.isActive()));
        assertTrue(runFrames(10, () -> !list.updateTimer.isActive()));
        activity.onBackPressed();
        assertTrue(runFrames(3, () -> activity.getLifecycle() == player));

        press(player.shareLink);
        assertTrue(notice(), runFrames(10, () -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).matches("(?s).*http://mirror\\d+\\.service\\.example/\\S+"));

        press(player.export);
        assertTrue(runFrames(10, () -> activity.getLifecycle() instanceof ExportScreen));
    }

    @Test
    public void theModeratorReviewsTheContestsCartoons() throws Exception {
        long[] firstUploader = upload(Showcase.word(), null, Showcase.word());
        long[] secondUploader = upload(Showcase.word(), null, Showcase.word());
        // the moderator logs in on this device: settings, log in, e-mail and password
        tap(activity, 930, 535);
        tap(activity, 500, 545);
        tap(activity, 500, 385);
        tap(activity, 300, 100);
        type(activity, Showcase.MODERATOR + "\nmoderator\n");
        assertTrue(runFrames(10, () -> activity.getLifecycle() instanceof LanpgScreen));

        // the contest's row is a moderator's banner that opens the whole list, unreviewed cartoons and counts too
        ShowCaseScreen showcase = Showcase.open(activity);
        Showcase.tapBanner(activity, showcase, "ADMIN_MORE");
        assertTrue(runFrames(10, () -> activity.getLifecycle() instanceof MoreCartoonScreen));
        MoreCartoonScreen list = (MoreCartoonScreen) activity.getLifecycle();
        Tooltip unvisited = (Tooltip) field(list, "unvisitedLabel");
        assertTrue(runFrames(5, () -> unvisited.getText().matches(".*\\d")));
        assertTrue(Integer.parseInt(unvisited.getText().replaceAll("\\D", "")) >= 2);

        // the newest first: verifying it plays the next one
        Showcase.tapOn(activity, Showcase.cards(list).get(0));
        ShowcasePlayerScreen player = nextPlayer(null);
        assertEquals(secondUploader[0], (long) player.cartoon.getId());
        press(player.verify);
        player = nextPlayer(player);
        assertEquals(true, Backend.cartoon(secondUploader[0], "verified"));
        assertEquals(firstUploader[0], (long) player.cartoon.getId());

        // this uploader has no verified cartoon to list; and the cartoon is moved to the default event
        press(player.userCartoons);
        assertTrue(runFrames(5, () -> activity.getString(R.string.user_cartoons_unverified).equals(notice())));
        press(player.changeEvent);
        assertTrue(runFrames(5, () -> Long.valueOf(1).equals(Backend.cartoon(firstUploader[0], "eventId"))));
    }
}
