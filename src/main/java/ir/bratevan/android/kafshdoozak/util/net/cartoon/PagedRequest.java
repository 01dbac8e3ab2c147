/*
 * Base request holding an offset and length window, serialized as JSON that subclasses extend with
 * their own keys.
 */
package ir.bratevan.android.kafshdoozak.util.net.cartoon;

import org.json.JSONException;
import org.json.JSONObject;

public class PagedRequest {
    private Long offset;
    private Long length;

    /**
     * Declares JSONException instead of catching it, so subclasses and callers handle failures. A
     * null offset or length leaves that key out.
     */
    public JSONObject toJson() throws JSONException {
        final JSONObject superJson = new JSONObject();
        superJson.put("offset", getOffset());
        superJson.put("length", getLength());
        return superJson;
    }

    public void setOffset(Long offset) {
        this.offset = offset;
    }

    public void setLength(Long length) {
        this.length = length;
    }

    public Long getOffset() {
        return offset;
    }

    public Long getLength() {
        return length;
    }
}
