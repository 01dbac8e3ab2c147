/*
 * Adds the cartoon list type to the paging fields of PagedRequest when building JSON.
 */
package ir.bratevan.android.kafshdoozak.util.net.cartoon;

import org.json.JSONException;
import org.json.JSONObject;

public class CartoonListRequest extends PagedRequest {

    private CartoonListType cartoonType;

    @Override
    public JSONObject toJson() throws JSONException {
        // Starts from the parent's offset/length object, so one JSON carries all three keys.
        // cartoonType must be set first, because toString() on null throws.
        final JSONObject superJson = super.toJson();
        superJson.put("selectedCartoonType", getCartoonType().toString());
        return superJson;
    }

    public void setCartoonType(CartoonListType cartoonType) {
        this.cartoonType = cartoonType;
    }

    public CartoonListType getCartoonType() {
        return cartoonType;
    }
}
