/*
 * Decodes a JSON message payload into a MessageType and several text fields; UserMessage passes
 * its stored data string through parseJson.
 */
package ir.bratevan.android.kafshdoozak.util.model.data;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageData {
    private static final String LOG_TAG = MessageData.class.getName();

    private MessageType type;
    private String amount;
    private String text;
    private String subject;
    private String link;
    private String action;

    /**
     * Returns null for null or empty input, for text that is not a JSON object, and for a type
     * name that matches no MessageType constant. Both failure cases are logged at error level.
     */
    public static MessageData parseJson(String data) {
        MessageData messageData = null;

        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject json = new JSONObject(data);

                MessageData parsedData = new MessageData();

                // valueOf throws IllegalArgumentException for a name with no matching constant;
                // the generic Exception branch below catches it and null is returned.
                parsedData.type = MessageType.valueOf(json.optString("type"));
                parsedData.subject = json.optString("subject");
                parsedData.text = json.optString("text");
                parsedData.amount = json.optString("amount");
                parsedData.link = json.optString("link");
                parsedData.action = json.optString("action");

                // only hand out a fully parsed message
                messageData = parsedData;
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "cannot extract data from json : " + data);
        } catch (Exception e) {
            Log.e(LOG_TAG, "error occurred when constructing MessageData", e);
        }

        return messageData;
    }

    public MessageType getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getAmount() {
        return amount;
    }
}
