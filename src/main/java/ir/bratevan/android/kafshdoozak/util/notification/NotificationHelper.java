package ir.bratevan.android.kafshdoozak.util.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.LauncherActivity;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefsStore;
import ir.bratevan.android.kafshdoozakfinal.R;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * A simple utility class that provides actions for setting an notification
 */

public class NotificationHelper {

    /**
     * Log tag taken from the fully qualified class name.
     */
    private static final String TAG = NotificationHelper.class.getName();
    private Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * @param notifId the id of notification set by {@link android.app.NotificationManager}
     * @return a complete notification needed to set and show in notification bar
     */
    private Notification buildNotification(int notifId, PendingIntent pendingIntent) {

        String textRes = "", titleRes = "", descRes = "";

        // Only ids 300 and 301 set texts; any other id builds a notification with all three texts
        // left at their initial values.
        switch (notifId) {
            case 300:

                textRes = context.getString(R.string.daily_r_notif_tinker);
                titleRes = context.getString(R.string.daily_r_notif_title);
                descRes = context.getString(R.string.daily_r_notif_desc);
                break;

            case 301:
                textRes = context.getString(R.string.daily_r_notif_tinker);
                titleRes = context.getString(R.string.return_notif_title);
                descRes = context.getString(R.string.return_notif_desc);
                break;
        }

        // builds the notification with the texts above, a vibration pattern, the launcher icon and the given intent
        return new NotificationCompat.Builder(context)
                .setContentTitle(titleRes)
                .setTicker(textRes)
                .setContentText(descRes)
                .setVibrate(new long[]{500, 500, 1000})
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pendingIntent)
                .getNotification();
    }

    /**
     * shows a notification in status bar
     *
     * @param notificationRId request code used to start {@link Notification}
     */
    public void showNotification(int notificationRId) {

        final Intent launcherAppIntent = new Intent(context, LauncherActivity.class);

        final TaskStackBuilder stackBuilder = TaskStackBuilder.from(context);
        // adds the launcher intent to the task stack
        stackBuilder.addNextIntent(launcherAppIntent);
        // The request code is also the notify id below, so showing the same id again replaces the
        // shown notification and cancels its previous intent.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(notificationRId, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationRId, buildNotification(notificationRId, pendingIntent));
    }

    /**
     * shedules an {@link android.app.AlarmManager} to call a {@link android.content.BroadcastReceiver}
     *
     * @param remindKey      the id of notification action to set notification based on
     * @param triggerAtMills the time in times in milliseconds to fire the alarm at
     */
    public void scheduleAlarm(int remindKey, long triggerAtMills) {

        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The receiver reads the key back from the "requestCode" extra; the action and category
        // must match its intent filter for the broadcast to be delivered.
        Intent actionIntent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
        actionIntent.addCategory("android.intent.category.DEFAULT");
        actionIntent.putExtra("requestCode", remindKey);

        // the flag FLAG_CANCEL_CURRENT replaces any pending intent with the same request code
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, remindKey, actionIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // RTC_WAKEUP takes wall-clock milliseconds since the epoch and wakes the device when due;
        // with remindKey as request code there is at most one pending alarm per key.
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMills, pendingIntent);
        Log.i(TAG, "the alarm manager with request id = " + remindKey + " has been set for " + new Date(triggerAtMills));

    }


    /**
     * Only stores in preferences when the next reminder for remindKey is due; no alarm is set
     * here.
     */
    public void scheduleReminder(int remindKey) {
        PrefKey nextPref = null;
        // Only 300 and 301 map to a preference key; any other key leaves nextPref null.
        switch (remindKey) {
            case 300:
                nextPref = PrefKey.NEXT_DAILY_R_NOTIF;
                break;
            case 301:
                nextPref = PrefKey.RETURN_REMIND_NOTIF;
                break;
        }

        // The value is milliseconds: 500000 days × 86,400,000 ms = 43,200,000,000,000 ms, which
        // fits easily in a long even after adding the current time.
        long minutesToNextReminder = TimeUnit.DAYS.toMillis(500000);
        new PrefsStore(context).putLong(nextPref, System.currentTimeMillis() + minutesToNextReminder);


    }
}
