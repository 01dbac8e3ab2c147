/*
 * Lists the redeem item kinds. RedeemItem resolves them by constant name through valueOf, and each
 * value string equals its name.
 */
package ir.bratevan.android.kafshdoozak.util.model.data;

public enum RedeemItemType {
    PACK("PACK"),
    EVENT("EVENT"),
    COIN("COIN");

    private String value;

    private RedeemItemType(String value) {
        this.value = value;
    }
}
