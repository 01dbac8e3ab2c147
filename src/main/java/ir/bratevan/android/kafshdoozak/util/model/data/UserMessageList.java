/*
 * Decodes the userMessageInfos array of a JSON response into UserMessage objects, keeping array
 * order.
 */
package ir.bratevan.android.kafshdoozak.util.model.data;

import java.util.ArrayList;
import java.util.List;

import ir.bratevan.android.kafshdoozak.entity.Identifiable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserMessageList implements Identifiable {
    private List<UserMessage> userMessages;

    public List<UserMessage> getUserMessages() {
        return userMessages;
    }

    public void fromJson(JSONObject json) throws JSONException{

        // A missing array throws before userMessages is replaced. A failing element throws after
        // the new list is assigned, leaving only the elements parsed before it. An empty array
        // yields an empty list rather than null.
        JSONArray userMessageArray = json.getJSONArray("userMessageInfos");
        userMessages = new ArrayList<>();

        if (userMessageArray.length() > 0) {

            for (int i = 0; i < userMessageArray.length(); i++) {
                UserMessage userMessage = new UserMessage();
                userMessage.fromJson(userMessageArray.getJSONObject(i));
                userMessages.add(userMessage);
            }
        }
    }
}
