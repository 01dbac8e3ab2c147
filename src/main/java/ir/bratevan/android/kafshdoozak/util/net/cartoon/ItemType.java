/*
 * Kinds of purchasable item; BuyConsumableItemRequest sends the constant's name as itemType.
 */
package ir.bratevan.android.kafshdoozak.util.net.cartoon;

public enum ItemType {
    COIN
}
