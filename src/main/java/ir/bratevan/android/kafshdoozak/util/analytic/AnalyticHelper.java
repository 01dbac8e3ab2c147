/*
 * Lets app code fetch analytics trackers from the Application object. The cache map lives as long
 * as the application does.
 */
package ir.bratevan.android.kafshdoozak.util.analytic;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import ir.bratevan.android.kafshdoozakfinal.R;

/**
 * The app's Application: it hands out one Tracker per TrackerType, made on first use.
 */
public class AnalyticHelper extends Application {

    private final Map<TrackerType, Tracker> trackers = new HashMap<>();

    /**
     * Synchronized so that two threads asking for the same type at once cannot each build and
     * store a tracker of their own.
     */
    public synchronized Tracker getTracker(TrackerType type) {
        Tracker tracker = trackers.get(type);
        if (tracker == null) {
            // Every type is built from the same ga_tracking_id resource. The type only picks the
            // cache slot.
            tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
            trackers.put(type, tracker);
        }
        return tracker;
    }
}
