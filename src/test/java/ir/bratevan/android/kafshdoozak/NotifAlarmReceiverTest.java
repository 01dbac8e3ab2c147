/*
 * Tests the reminder receiver end to end under Robolectric. Reminder times are stored in
 * preferences, a boot broadcast is sent, and the scheduled alarms are read back from the shadow
 * alarm manager. Firing the return reminder's pending intent must then post notification 301 with
 * the return title. Its tap intent must target LauncherActivity, and the stored return time must
 * be pushed far into the future.
 */
package ir.bratevan.android.kafshdoozak;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefsStore;
import ir.bratevan.android.kafshdoozakfinal.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reminders: set again after the device boots, shown when due, opening the app when tapped. */
@RunWith(RobolectricTestRunner.class)
public class NotifAlarmReceiverTest {

    @Test
    public void afterABootTheRemindersAreSetAgainAndADueOneShowsANotificationThatOpensTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrefsStore prefs = new PrefsStore(app);
        long now = System.currentTimeMillis();
        // as the splash left them: the return reminder two weeks ahead, a daily reward reminder already past
        long remind = now + TimeUnit.DAYS.toMillis(14);
        prefs.putLong(PrefKey.RETURN_REMIND_NOTIF, remind);
        prefs.putLong(PrefKey.NEXT_DAILY_R_NOTIF, now - 1000);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The receiver runs on the main looper, so the looper is idled before the alarms are read;
        // otherwise the broadcast may not have been handled yet.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(2, alarms.size());
        // The order of the two alarms is not relied on. The past-due daily reminder is expected at
        // trigger time 0, and the other alarm is taken as the return reminder.
        ShadowAlarmManager.ScheduledAlarm daily = alarms.get(0).triggerAtTime == 0 ? alarms.get(0) : alarms.get(1);
        ShadowAlarmManager.ScheduledAlarm back = alarms.get(0) == daily ? alarms.get(1) : alarms.get(0);
        assertEquals(0, daily.triggerAtTime);
        assertEquals(remind, back.triggerAtTime);

        // the return reminder comes due
        back.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(301);
        assertEquals(app.getString(R.string.return_notif_title), shadowOf(shown).getContentTitle().toString());
        Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(LauncherActivity.class.getName(), opened.getComponent().getClassName());
        // Once shown, the return reminder is moved more than 400000 days past now, about eleven
        // centuries, so it does not fire again in any realistic span.
        assertTrue(prefs.getLong(PrefKey.RETURN_REMIND_NOTIF, 0) > now + TimeUnit.DAYS.toMillis(400000));
    }
}
