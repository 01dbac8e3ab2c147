/*
 * Pairs a display name with a list of identifiable items. Because the group is itself
 * Identifiable, a group can sit inside another group's list.
 */
package ir.bratevan.android.kafshdoozak.entity;

import java.util.List;

public class ItemGroup implements Identifiable {

    /**
     * The name is empty rather than null until set, while items stays null until setItems is
     * called.
     */
    private String name = "";
    private List<? extends Identifiable> items;

    //region ===== Accessors and Mutators ====================================================
    public List<? extends Identifiable> getItems() {
        return items;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setItems(List<? extends Identifiable> items) {
        this.items = items;
    }

    public String getName() {
        return name;
    }
    //endregion
}
