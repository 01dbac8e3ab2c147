/*
 * Wraps a single coin count decoded from JSON.
 */
package ir.bratevan.android.kafshdoozak.util.model.data;

import ir.bratevan.android.kafshdoozak.entity.Identifiable;

import org.json.JSONException;
import org.json.JSONObject;

public class CoinBalance implements Identifiable {
    private Long coinCount;

    public Long getCoinCount() {
        return coinCount;
    }

    public void fromJson(JSONObject json) throws JSONException{

        // coinCount is required; a missing key throws JSONException and leaves the count
        // unchanged.
        setCoinCount(json.getLong("coinCount"));


    }

    public void setCoinCount(Long coinCount) {
        this.coinCount = coinCount;
    }
}
