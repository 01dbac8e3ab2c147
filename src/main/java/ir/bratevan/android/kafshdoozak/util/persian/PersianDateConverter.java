/*
 * Converts between day numbers and Persian calendar dates using arithmetic on year cycles.
 * toPersianYmd returns the year, zero-based month and day packed into one long, and toJulianDay is
 * its inverse for a given year, zero-based month and day.
 */
package ir.bratevan.android.kafshdoozak.util.persian;

public class PersianDateConverter {

    /**
     * Floored modulo whose result takes the sign of b, e.g. modulo(-3, 5) = 2, where Java's %
     * gives -3.
     */
    public static long modulo(double a, double b) {
        return (long) (a - Math.floor(a / b) * b);
    }

    public static long toPersianYmd(long julianDayNumber) {

        long r = toJulianDay(475, 0, 1);
        long n = (long) (julianDayNumber - r);

        long r2 = (long) modulo(n, 1029983);
        long k = 0;

        if (r2 != 1029982) {
            k = (long) Math.floor((2816 * r2 + 1031337) / 1028522);
        } else {
            k = 2820;
        }

        long rrr = (long) Math.floor(n / 1029983.0);
        long y = 474 + 2820 * rrr +k;
        long h = julianDayNumber - toJulianDay(y, 0, 1) + 1;
        long rr = 0;
        
        // The first six months have 31 days each (6*31 = 186) and the rest have 30, so day 190 of
        // the year gives month index 6 and, below, day 4.
        if (h > 186){
            rr = (long) (Math.ceil((h - 6) / (double)30) -1);
        } else {
            rr = (long) (Math.ceil(h / (double) 31) -1);
        }
        long a = toJulianDay(y, (int)rr, 1) -1;
        int b = (int) ((rr << 8) | (julianDayNumber - a));
        long m = y << 16;
        
        // year in the upper bits, then the month, then the day in the lowest byte
        return m | b;
    }

    public static long toJulianDay(long y, int m, int d) {

        long epbase = y - 474;

        int epyear = (int) modulo(epbase, 2820) + 474;

        long result = 0;

        result = d
                + ((m <= 6) ? m * 31 : m * 30 + 6)
                + (long) Math
                        .floor((double) (((epyear * 682) - 110) / 2816))
                + (epyear - 1) * 365 + (long) Math.floor(epbase / 2820.0) * 1029983 + (1948320);

        return result;
    }
}
