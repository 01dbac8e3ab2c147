/*
 * Tests the main menu's reward flows against the test backend. Each test starts at the main menu
 * and taps through a reward. It then checks the counter on screen, the coins the backend stores
 * for the user, the locally earned total and saved preferences. The daily test also checks the
 * alarm set for the next reward and that a second claim is refused. The inbox test pays the prize,
 * then tries recommending twice: once coming back at once and once after a wait.
 */
package ir.bratevan.android.kafshdoozak.screens.lanpg;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.Backend;
import ir.bratevan.android.kafshdoozak.LauncherActivity;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozakfinal.R;

import static ir.bratevan.android.kafshdoozak.AppDriver.controller;
import static ir.bratevan.android.kafshdoozak.AppDriver.notice;
import static ir.bratevan.android.kafshdoozak.AppDriver.runFrames;
import static ir.bratevan.android.kafshdoozak.AppDriver.startAtMainMenu;
import static ir.bratevan.android.kafshdoozak.AppDriver.tap;
import static ir.bratevan.android.kafshdoozak.AppDriver.watchAd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main menu's rewards: the daily reward with its ad bonus, the inbox prize and the reward for recommending. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1000dp-h600dp-land-mdpi")
public class LanpgRewardsTest {

    /**
     * These are set afresh in reachMainMenu before each test; email keys the backend lookups in
     * serverCoins.
     */
    LauncherActivity activity;
    LanpgScreen menu;
    String email;

    @Before
    public void reachMainMenu() throws Exception {
        activity = startAtMainMenu();
        menu = (LanpgScreen) activity.getLifecycle();
        email = AppSession.getInstance().getUserInfo().getEmail();
    }

    /**
     * Reads the stored coin count from the backend; the cast and the unboxing throw if the value
     * is missing or is not a Long.
     */
    long serverCoins() {
        return (Long) Backend.user(email, "coins");
    }

    /**
     * True when the notice on screen is exactly the text of that string resource.
     */
    boolean noticeIs(int text) {
        return activity.getString(text).equals(notice());
    }

    @Test
    public void dailyRewardWithTheAdBonusAddsTwelveCoinsThenWaitsForTheNextDay() throws Exception {
        tap(activity, 745, 110);
        assertTrue(runFrames(5, () -> menu.stateMachine.getCurrentScreen() instanceof RewardLayout));
        // The reward panel starts at 4; watching the ad raises it to 12, which is then claimed.
        assertEquals("4", menu.rewardCounter.getText());

        tap(activity, 730, 440);
        watchAd(activity);
        assertEquals("12", menu.rewardCounter.getText());

        tap(activity, 501, 477);
        // The claim reaches the backend asynchronously, so the coins are polled until they reach
        // 640 rather than read once.
        assertTrue(runFrames(5, () -> serverCoins() == 640L));
        assertTrue(runFrames(2, () -> menu.stateMachine.getCurrentScreen() == menu.mainState));
        assertEquals(32, AppSession.getInstance().getUserInfo().getCoinsEarned());
        long next = AppSession.getInstance().getSettings().getLong(PrefKey.NEXT_DAILY_REWARD, 0L);
        assertTrue(next > System.currentTimeMillis());
        // the daily-reward reminder is set for then
        assertEquals(next, AppSession.getInstance().getSettings().getLong(PrefKey.NEXT_DAILY_R_NOTIF, 0L));
        // Request code 300 and trigger time next pick out the reminder among the scheduled alarms.
        assertTrue(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
                .anyMatch(alarm -> alarm.triggerAtTime == next && shadowOf(alarm.operation).getRequestCode() == 300));

        // Tapping again before next only shows no_daily_reward, stays on the main state and leaves
        // the server's coins at 640.
        tap(activity, 745, 110);
        assertTrue(runFrames(5, () -> noticeIs(R.string.no_daily_reward)));
        assertEquals(menu.mainState, menu.stateMachine.getCurrentScreen());
        assertEquals(640L, serverCoins());
    }

    void returnToTheApp() {
        // Pausing then resuming is how the app sees the user leave for the share sheet and come
        // back.
        controller().pause().resume();
    }

    @Test
    public void inboxPrizeIsPaidThenRecommendingTheAppEarnsItsPack() throws Exception {
        assertTrue(runFrames(5, () -> menu.inboxButton.isVisible()));
        tap(activity, 854, 120);
        assertEquals(menu.inboxState, menu.stateMachine.getCurrentScreen());
        tap(activity, 511, 395);
        // Polls until the backend marks the message read; the prize then shows in the coins (600)
        // and the earned total (30), and the inbox button hides.
        assertTrue(runFrames(5, () -> Backend.user(email, "messages").toString().contains("\"read\":true")));
        assertEquals(600L, serverCoins());
        assertTrue(runFrames(2, () -> menu.stateMachine.getCurrentScreen() == menu.mainState));
        assertEquals(30, AppSession.getInstance().getUserInfo().getCoinsEarned());
        assertFalse(menu.inboxButton.isVisible());

        // shared, but back at once
        assertTrue(menu.recommendButton.isVisible());
        tap(activity, 895, 125);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        returnToTheApp();
        assertTrue(runFrames(2, () -> noticeIs(R.string.recommendation_share_time)));

        // shared, and back after a while
        tap(activity, 895, 125);
        // This share lets runFrames run for 10.5 before coming back, where the first came back at
        // once; only this attempt earns the special_effects pack and sets the recommendation flag,
        // hides the button and leaves the coins at 600.
        runFrames(10.5, () -> false);
        returnToTheApp();
        assertTrue(runFrames(5, () -> Backend.user(email, "packs").toString().contains("special_effects")));
        assertTrue(runFrames(2, () -> AppSession.getInstance().getSettings().getBoolean(PrefKey.KAFSHDOOZAK_RECOMMENDATION, false)));
        assertFalse(menu.recommendButton.isVisible());
        assertEquals(600L, serverCoins());
    }
}
