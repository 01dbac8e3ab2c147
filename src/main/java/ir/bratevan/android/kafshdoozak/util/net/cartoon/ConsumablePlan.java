/*
 * Consumable purchase plans, each tied to a tile name string that getTileName returns.
 */
package ir.bratevan.android.kafshdoozak.util.net.cartoon;

public enum ConsumablePlan {

    CONSUMABLE_PLAN_1("package_tile_1"),
    CONSUMABLE_PLAN_2("package_tile_2"),
    CONSUMABLE_PLAN_3("package_tile_3"),
    CONSUMABLE_PLAN_4("package_tile_4"),
    ;


    /**
     * BuyConsumableItemRequest serializes the constant itself, not this tile name.
     */
    private final String tileName;

    ConsumablePlan(String tileName) {
        this.tileName = tileName;
    }

    public String getTileName() {
        return tileName;
    }
}
