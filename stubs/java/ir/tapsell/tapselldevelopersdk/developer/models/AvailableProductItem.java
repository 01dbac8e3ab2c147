// Stand-in for the Tapsell developer SDK's market product.
package ir.tapsell.tapselldevelopersdk.developer.models;

import java.util.UUID;

public class AvailableProductItem {

    private final String sku;
    private final String title;
    private final int coinPrice;
    private final UUID guid = UUID.randomUUID();

    public AvailableProductItem(String sku, String title, int coinPrice) {
        this.sku = sku;
        this.title = title;
        this.coinPrice = coinPrice;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Always an empty URL, where the SDK's products carry an icon.
     */
    public String getIconUrl() {
        return "";
    }

    public int getCoinPrice() {
        return coinPrice;
    }

    public UUID getGuid() {
        return guid;
    }
}
