/*
 * Tests the event list reached from the main menu's event button, starting where SavedCartoons
 * leaves the app. The static helpers open the list, read its cards from the private slider by
 * reflection and tap the first card's send button; scrollUp feeds raw touch events to the root
 * view. Whether a free golden ticket is available is set through the LAST_FREE_GOLDEN_TICKET_TIME
 * preference before opening, and coin balances are read or set on the server through Backend. Each
 * test checks one route: pinning unseen events, sending with and without a saved cartoon or a
 * ticket, buying or earning a ticket, and a card's links.
 */
package ir.bratevan.android.kafshdoozak.screens.ticket;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import ir.bratevan.android.kafshdoozak.AppDriver;
import ir.bratevan.android.kafshdoozak.LauncherActivity;
import ir.bratevan.android.kafshdoozak.screens.cartoonevent.CartoonSelectScreen;
import ir.bratevan.android.kafshdoozak.screens.coin.CoinScreen;
import ir.bratevan.android.kafshdoozak.screens.gallery.SavedCartoons;
import ir.bratevan.android.kafshdoozak.screens.lanpg.LanpgScreen;
import ir.bratevan.android.kafshdoozak.screens.packages.PackageScreen;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.widget.slider.BasicSlider;

import static ir.bratevan.android.kafshdoozak.AppDriver.runFrames;
import static ir.bratevan.android.kafshdoozak.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The event list with its golden ticket, from the main menu's event button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1000dp-h600dp-land-mdpi")
public class EventScreenTest {
    LauncherActivity activity;
    /**
     * Each test must assign this before calling cards() or email-based checks.
     */
    EventScreen events;

    @Before
    public void atTheMainMenu() throws Exception {
        activity = SavedCartoons.atMainMenu();
    }

    /** Opens the event list; a ticket was used a moment ago unless it is still there. */
    public static EventScreen openEvents(LauncherActivity activity, boolean ticket) throws Exception {
        // Stamping the current time marks the free ticket as just used; with ticket true the
        // preference is left as it was.
        if (!ticket)
            AppSession.getInstance().getSettings().putLong(PrefKey.LAST_FREE_GOLDEN_TICKET_TIME, System.currentTimeMillis());
        tap(activity, 367, 537);
        if (!runFrames(20, () -> activity.getLifecycle() instanceof EventScreen))
            throw new AssertionError("no event list: " + activity.getLifecycle());
        // The condition is never true, so this always runs the full 2, letting the list settle
        // before its cards are read.
        runFrames(2, () -> false);
        return (EventScreen) activity.getLifecycle();
    }

    static List<TicketItem> cards(EventScreen events) throws ReflectiveOperationException {
        Field slider = EventScreen.class.getDeclaredField("slider");
        slider.setAccessible(true);
        // The slider is private, so it is read by reflection; the items are copied into a new list
        // before they are returned.
        return new ArrayList<>(((BasicSlider<TicketItem>) slider.get(events)).getItems());
    }

    /**
     * Uses the events field, so it needs openEvents to have run first.
     */
    List<TicketItem> cards() throws ReflectiveOperationException {
        return cards(events);
    }

    /** A tap on the first card's send button. */
    public static void send(LauncherActivity activity, EventScreen events) throws ReflectiveOperationException {
        TicketItem card = cards(events).get(0);
        // Offsets from the card's position, so the tap follows the card wherever the list has
        // scrolled.
        tap(activity, card.getX() + 140, card.getY() + 282);
    }

    /** A finger drawn up the list at a user's pace, frames running meanwhile. */
    void scrollUp(float by) throws Exception {
        // Touches go straight to the content view's first child, bypassing Robolectric's tap
        // helper, so move timings can be controlled.
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 500, 0));
        // Ten moves 100 ms apart, each one tenth further up, with frames run between them. For by
        // = 350 the finger goes from y 500 to 465, 430 and on to 150, then lifts at 150 at t +
        // 1100.
        for (int i = 1; i <= 10; i++) {
            runFrames(0.08, () -> false);
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, 500, 500 - by * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 500, 500 - by, 0));
    }

    String email() {
        return AppSession.getInstance().getUserInfo().getEmail();
    }

    @Test
    public void theListShowsTheServersEventsAndPinsOnlyThoseNotSeenBefore() throws Exception {
        events = openEvents(activity, true);
        List<TicketItem> cards = cards();
        // The server offers exactly two events.
        assertEquals(2, cards.size());
        String names = cards.get(0).getTicket().getName() + "###" + cards.get(1).getTicket().getName() + "###";
        // Each shown name is stored followed by "###", including the last, so the stored string
        // must equal both names joined this way.
        assertEquals(names, AppSession.getInstance().getSettings().getString(PrefKey.DOWNLOADED_EVENTS, ""));
        // On the first visit the first event is new, so it is pinned.
        assertTrue(cards.get(0).getTicket().isPinned());

        activity.onBackPressed();
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof LanpgScreen));
        events = openEvents(activity, true);
        // The names were stored on the first visit, so nothing is pinned when the list opens
        // again.
        assertFalse(cards().get(0).getTicket().isPinned());
        assertFalse(cards().get(1).getTicket().isPinned());
    }

    @Test
    public void sendingNeedsASavedCartoonThenOpensTheCartoonChoice() throws Exception {
        events = openEvents(activity, true);
        send(activity, events);
        // With no saved cartoon, send only shows a notice and the list stays current.
        assertEquals(activity.getString(R.string.event_no_animation_is_made), AppDriver.message(events, "altNotifyImage"));
        assertTrue(activity.getLifecycle() instanceof EventScreen);

        // Adds a saved cartoon named "cat" for the send button to offer.
        SavedCartoons.put("cat", 3);
        send(activity, events);
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof CartoonSelectScreen));
    }

    @Test
    public void withoutATicketSendingOpensTheTicketWindowWhereCoinsBuyOne() throws Exception {
        SavedCartoons.put("cat", 3);
        events = openEvents(activity, false);
        send(activity, events);
        assertEquals(activity.getString(R.string.waiting_ticket), AppDriver.message(events, "altNotifyImage"));
        // The ticket window is a sub-screen inside the event list's screen manager, not a new
        // lifecycle.
        assertTrue(events.screenManager.getCurrentScreen() == events.ticketScreen);

        tap(activity, 500, 421);
        // An active cross button is taken as the sign that the ticket was granted.
        assertTrue(runFrames(5, () -> !events.crossButton.isExpired()));
        // Expects a starting balance of 400 and a ticket price of 240 on the server.
        assertEquals(400L - 240, Backend.user(email(), "coins"));
        // Buying resets the last free ticket time to 0; the -1 default separates a stored 0 from a
        // missing key.
        assertEquals(0L, AppSession.getInstance().getSettings().getLong(PrefKey.LAST_FREE_GOLDEN_TICKET_TIME, -1L));
    }

    @Test
    public void tooFewCoinsOpenTheCoinScreenAndAnAdGivesTheTicket() throws Exception {
        events = openEvents(activity, false);
        // Set on the server after the list opens, below the 240 the purchase above took.
        Backend.setUser(email(), "coins", 100L);
        tap(activity, 68, 60);
        tap(activity, 500, 421);
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof CoinScreen));
        // The coin screen opens with the not-enough-coins notice.
        assertEquals(activity.getString(R.string.not_enough_coin), AppDriver.message(activity.getLifecycle(), "notifyImage"));

        activity.onBackPressed();
        // Back from the coin screen resumes the same event list instance.
        assertTrue(runFrames(5, () -> activity.getLifecycle() == events));
        activity.onBackPressed();
        tap(activity, 359, 40);
        // Finishing the ad must grant the ticket, shown by its success notice and the active cross
        // button.
        AppDriver.watchAd(activity);
        assertEquals(activity.getString(R.string.tapsell_ticket_successful), AppDriver.message(events, "notifyImage"));
        assertFalse(events.crossButton.isExpired());
    }

    @Test
    public void aCardsLinkOpensTheEventsPageAndItsPackButtonThePack() throws Exception {
        events = openEvents(activity, true);
        // Scrolls 350 up so the second card's buttons are on screen, then runs frames so the list
        // settles.
        scrollUp(350);
        runFrames(2, () -> false);

        TicketItem card = cards().get(1);
        // The card's link opens the contest page in a VIEW intent, captured rather than started.
        tap(activity, card.getX() + 708, card.getY() + 287);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.service.example/contest", view.getDataString());

        tap(activity, card.getX() + 813, card.getY() + 287);
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof PackageScreen));
        // The pack screen keeps its pack in a private field, read by reflection to check that the
        // button opened "space".
        Field pack = PackageScreen.class.getDeclaredField("pack");
        pack.setAccessible(true);
        assertEquals("space", ((ir.bratevan.android.kafshdoozak.entity.Pack) pack.get(activity.getLifecycle())).getName());
    }
}
