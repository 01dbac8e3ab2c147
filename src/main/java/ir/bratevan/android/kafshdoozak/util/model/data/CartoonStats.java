/*
 * Holds total and unvisited cartoon counts read from a JSON object.
 */
package ir.bratevan.android.kafshdoozak.util.model.data;

import ir.bratevan.android.kafshdoozak.entity.Identifiable;

import org.json.JSONObject;

public class CartoonStats implements Identifiable {
    private Long total;
    private Long unvisited;

    public Long getTotal() {
        return total;
    }

    /**
     * optLong does not throw and yields 0 for a missing key, so both fields are non-null after
     * this call; before it, the getters return null.
     */
    public void fromJson(JSONObject json){
        setTotal(json.optLong("totalCartoons"));
        setUnvisited(json.optLong("unvisitedCartoons"));
    }

    public void setTotal(Long total) {
        this.total = total;
    }

    public Long getUnvisited() {
        return unvisited;
    }

    public void setUnvisited(Long unvisited) {
        this.unvisited = unvisited;
    }
}
