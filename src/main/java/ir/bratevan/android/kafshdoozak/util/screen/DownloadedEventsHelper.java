/*
 * Fetches the valid event list after an availability check and records in settings which event
 * names have been seen. fetchEvents runs the check, then the event request, then saveEvents, and
 * reports to an EventsCallback; saveEvents compares incoming names with the stored ones to pin new
 * sendable events.
 */
package ir.bratevan.android.kafshdoozak.util.screen;

import ir.bratevan.android.kafshdoozak.entity.ItemGroup;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.network.EventService;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozak.util.model.data.Event;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.frameroid.core.callback.Callback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DownloadedEventsHelper {

    private static String TAG = DownloadedEventsHelper.class.getName();

    public String saveEvents(List<Event> events) {
	String appEvents = AppSession.getInstance().getSettings().getString(
		PrefKey.DOWNLOADED_EVENTS, "");
	// Stored names form one string joined by "###"; an empty setting splits into a single empty
	// entry.
	String[] appEventsArray = appEvents.split("###");
	List<String> list = new ArrayList<>(Arrays.asList(appEventsArray));
	String saveEvents = "";
	boolean newRegisteredFound = false;
	if (events != null && !events.isEmpty()) {
	    for (Event event : events) {
		// An event counts as new only if its name is absent from the stored list and it is
		// sendable.
		if (!list.contains(event.getName())
			&& event.isSendable()) {
		    newRegisteredFound = true;
                    event.setPinned(true);
		}
		// Every event's name is appended, new or not, so the result lists the whole batch: events
		// A and B give "A###B###".
		saveEvents = saveEvents.concat(event.getName() + "###");
	    }
	    // Left untouched when events is null or empty, in which case the method returns an empty
	    // string.
	    AppSession.getInstance().setBasicRegistered(newRegisteredFound);
	}
	return saveEvents;
    }

    public void fetchEvents(final EventsCallback callback) {

	new CtaChecker().checkCta(new TimedCallback() {
	    @Override
	    public void onResult(boolean results, boolean service, final long time) {
		if (results) {
		    new EventService().getValidEvents(new Callback<TaskResult>() {
			@Override
			public void accept(TaskResult taskResult) {
			    switch (taskResult.getStatus()) {
				case SUCCESS:
				    final List<Event> events = (List<Event>) ((ItemGroup) taskResult.getUser()).getItems();
				    String saveEvents = saveEvents(events);
				    if (!saveEvents.equals("")) {
					AppSession.getInstance().getSettings().putString(
						PrefKey.DOWNLOADED_EVENTS, saveEvents);
					// This runs after saveEvents, so the flag set there is cleared whenever any
					// names were stored.
					AppSession.getInstance().setBasicRegistered(false);
				    }
				    callback.onResult(true, service, time, events);
				    break;
				default:
				    callback.onResult(false, service, time, null);

			    }
			}
		    });
		} else {
		    // When the check reports no connection, the event request is skipped and a time of
		    // zero is reported.
		    callback.onResult(false, false, 0, null);
		}
	    }
	});
    }

}
