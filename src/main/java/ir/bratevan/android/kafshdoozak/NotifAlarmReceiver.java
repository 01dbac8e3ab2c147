/*
 * Restores two notification alarms from stored times after the device boots, and on the display
 * action shows a notification and schedules its follow-up. Alarm 300 is driven by the
 * NEXT_DAILY_R_NOTIF time and alarm 301 by the RETURN_REMIND_NOTIF time.
 */
package ir.bratevan.android.kafshdoozak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ir.bratevan.android.kafshdoozak.util.notification.NotificationHelper;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefsStore;

import java.util.concurrent.TimeUnit;

public class NotifAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Default for missing times, 500000 days ahead, so a time never stored is never counted as
        // past and is scheduled at that far-off moment.
        long FiveHundredThousandDaysInMils = System.currentTimeMillis()
                + TimeUnit.DAYS.toMillis(500000);
        NotificationHelper notificationHelper = new NotificationHelper(context);
        PrefsStore settings = new PrefsStore(context);
        long nowInUnixTime = System.currentTimeMillis();
        long remindTime;
        long dailyTime;
        long nextDayReturnTime;

        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            remindTime = settings.getLong(PrefKey.RETURN_REMIND_NOTIF,
                    FiveHundredThousandDaysInMils);
            dailyTime = settings.getLong(PrefKey.NEXT_DAILY_R_NOTIF,
                    FiveHundredThousandDaysInMils);
            // A past daily time schedules 300 with 0L; a future one schedules it at the stored
            // time.
            if (nowInUnixTime > dailyTime)
                notificationHelper
                        .scheduleAlarm(
                                300,
                                0L);
            else
                notificationHelper
                        .scheduleAlarm(
                                300,
                                dailyTime);

            // Example with now at 10:00: remind 9:00 and daily 8:00 both passed give 301 at 11:00;
            // remind 9:00 passed with daily 12:00 still ahead gives 0L.
            if (nowInUnixTime > remindTime) {
                nextDayReturnTime = 0L;
                if (nowInUnixTime > dailyTime)
                    nextDayReturnTime = (nowInUnixTime + TimeUnit.HOURS
                            .toMillis(1));
                notificationHelper
                        .scheduleAlarm(
                                301,
                                nextDayReturnTime);
            } else {
                notificationHelper.scheduleAlarm(
                        301,
                        remindTime);
            }

        } else if (intent.getAction().equals("android.media.action.DISPLAY_NOTIFICATION")) {
            // The requestCode extra (0 when absent) picks the notification shown; scheduleReminder
            // then sets up the next one for the same code.
            int requestCode = intent.getExtras().getInt("requestCode");
            notificationHelper.showNotification(requestCode);
            notificationHelper.scheduleReminder(requestCode);
        }
    }
}
