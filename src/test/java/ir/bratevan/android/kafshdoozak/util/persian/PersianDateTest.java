/*
 * Checks PersianDate's Persian-calendar formatting and TimeUtil's reward countdown at fixed
 * instants.
 */
package ir.bratevan.android.kafshdoozak.util.persian;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PersianDateTest {

    @Test
    public void gregorianDaysBecomePersianDates() {
        PersianDate date = new PersianDate();
        date.setTimeInMillis(1616284800000L); // 2021-03-21, new year's day
        assertEquals("1400/01/01", date.formatPersianDate());
        // This instant is 43200000 ms, twelve hours, before the first one, and getMonth counts the
        // twelfth month as 12.
        date.setTimeInMillis(1616241600000L); // 2021-03-20, last day of a leap year
        assertEquals("1399/12/30", date.formatPersianDate());
        assertEquals(12, date.getMonth());
    }

    /**
     * 3600000 ms is one hour; counted to UTC midnight, the same instant would give 16200000 ms.
     */
    @Test
    public void nextRewardComesAtMidnightInIran() {
        // 2023-06-01 23:00 in Tehran (UTC+3:30)
        assertEquals(3600000L, TimeUtil.millisUntilNextReward(1685647800000L));
    }
}
