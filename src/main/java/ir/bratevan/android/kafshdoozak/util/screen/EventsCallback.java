/*
 * Reports the outcome of fetchEvents; events is null whenever loadedFromNetwork is false.
 */
package ir.bratevan.android.kafshdoozak.util.screen;

import ir.bratevan.android.kafshdoozak.util.model.data.Event;

import java.util.List;

public interface EventsCallback {
    void onResult(boolean loadedFromNetwork, boolean available, long serverTime, List<Event> events);
}
