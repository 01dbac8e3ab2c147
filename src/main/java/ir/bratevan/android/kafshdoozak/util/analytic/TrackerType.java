package ir.bratevan.android.kafshdoozak.util.analytic;

/**
 * The trackers AnalyticHelper hands out; the app sends everything through one.
 */
public enum TrackerType {
    APP_TRACKER
}
