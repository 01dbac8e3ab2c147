/*
 * Parses a JSON string into a link and a pack string; parseJson is the only code here that fills
 * an instance.
 */
package ir.bratevan.android.kafshdoozak.util.model.data;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDescriptionData {
    private static final String LOG_TAG = EventDescriptionData.class.getName();

    private String link;
    private String pack;

    /**
     * Returns null for null or empty input and for text that is not a JSON object, logging the
     * JSON case at info level. Absent link or pack keys become empty strings, so {"link":"a"}
     * yields link "a" and an empty pack.
     */
    public static EventDescriptionData parseJson(String data) {
        EventDescriptionData eventData = null;

        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject json = new JSONObject(data);

                eventData = new EventDescriptionData();

                eventData.link = json.optString("link");
                eventData.pack = json.optString("pack");
            }
        } catch (JSONException e) {
            Log.i(LOG_TAG, "cannot extract data from json : " + data);
        } catch (Exception e) {
            Log.e(LOG_TAG, "error occurred when constructing EventDescriptionData", e);
        }

        return eventData;
    }

    public String getLink() {
        return link;
    }

    public String getPack() {
        return pack;
    }
}
