/*
 * Decodes the cartoonInfoList array of a JSON response into Cartoon objects, handing each element
 * to Cartoon.fromJson and keeping array order.
 */
package ir.bratevan.android.kafshdoozak.util.model.data;

import java.util.ArrayList;
import java.util.List;

import ir.bratevan.android.kafshdoozak.entity.Identifiable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartoonList implements Identifiable {
    private List<Cartoon> cartoons;

    public List<Cartoon> getCartoons() {
        return cartoons;
    }

    public void fromJson(JSONObject json) throws JSONException{

        // A missing or non-array key throws here, before cartoons is replaced, so the previous
        // list survives. An element that fails to parse throws after the new list is assigned,
        // leaving only the elements before it. An empty array yields an empty list, not null.
        JSONArray cartoonJsonArray = json.getJSONArray("cartoonInfoList");
        cartoons = new ArrayList<>();

        if (cartoonJsonArray.length() > 0) {

            for (int i = 0; i < cartoonJsonArray.length(); i++) {
                Cartoon cartoon = new Cartoon();
                cartoon.fromJson(cartoonJsonArray.getJSONObject(i));
                cartoons.add(cartoon);
            }
        }
    }
}
