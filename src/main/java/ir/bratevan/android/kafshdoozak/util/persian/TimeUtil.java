package ir.bratevan.android.kafshdoozak.util.persian;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The daily reward is given once a day, a day starting at midnight in Iran.
 */
public class TimeUtil {

    /**
     * Milliseconds from time to the next midnight in Iran; at 23:00 there it gives one hour.
     */
    public static long millisUntilNextReward(long time) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tehran"));
        calendar.setTimeInMillis(time);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() - time;
    }
}
