/*
 * Gregorian calendar that keeps a Persian year, month and day in step with its time. Each override
 * of set, setTimeInMillis and setTimeZone calls the superclass and then recomputes the Persian
 * fields. The constructor fixes the zone to GMT, which triggers the first computation.
 * formatPersianDate and toString read those cached fields.
 */
package ir.bratevan.android.kafshdoozak.util.persian;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Converting Gregorian date to Persian date By extending {@link GregorianCalendar}
 * we implement special behaviors for latter dynamic conversion.
 * 
 */
public class PersianDate extends GregorianCalendar {

    private int year, month, dayOfMonth;

    private String separator = "/";

    public PersianDate() {
        setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    private String twoDigits(int number) {
        if (number < 10)
            return "0" + number;
        return String.valueOf(number);
    }

    protected void updatePersianDate() {
        // Julian day number of the current time
        long j = (long) (getTimeInMillis() - -210866803200000L);
        
        // Whole days since the day-number epoch; 86400000 is the number of milliseconds per day.
        j = j / 86400000L;
        j = PersianDateConverter.toPersianYmd(j);
        
        // The converter packs the year above bit 16, the zero-based month in bits 8 to 15 and the
        // day in the low byte.
        long year = j >> 16;
        int month = (int) (j & 0x0000FF00) >> 8;
        int day = (int) (j & 0x000000FF);
        
        // Years at or below zero are shifted down by one, so no year zero appears.
        if (year <= 0) {
            year--;
        }
        
        this.year = (int)year;
        this.month = (int) month;
        this.dayOfMonth = (int) day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        // The stored month is zero-based; this returns 1 to 12.
        return month + 1;
    }


    /**
     * Formatting Persian date as String
     * 
     * @return converted date as String
     */
    public String formatPersianDate() {
        return twoDigits(year) + separator + twoDigits(getMonth()) + separator
                + twoDigits(dayOfMonth);
    }

    @Override
    public boolean equals(Object object) {
        return super.equals(object);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public void set(int field, int value) {
        super.set(field, value);
        updatePersianDate();
    }

    @Override
    public void setTimeInMillis(long millis) {
        super.setTimeInMillis(millis);
        updatePersianDate();
    }

    @Override
    public void setTimeZone(TimeZone timeZone) {
        super.setTimeZone(timeZone);
        updatePersianDate();
    }

    @Override
    public String toString() {
        String preVal = super.toString();
        return preVal.substring(0, preVal.length() - 1) + ",PersianDate="
                + formatPersianDate() + "]";
    }

}
