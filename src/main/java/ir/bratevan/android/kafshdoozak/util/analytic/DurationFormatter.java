package ir.bratevan.android.kafshdoozak.util.analytic;

import java.util.Locale;

/**
 * Writes a duration in milliseconds as minutes and seconds for an analytics label, e.g. 75000
 * gives "1:15".
 */
public class DurationFormatter {

    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
