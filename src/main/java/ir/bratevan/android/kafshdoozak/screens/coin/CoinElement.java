/*
 * Keys for the coin screen's artwork. Each constant carries the resource key that CoinScreen
 * passes to itemDao.getArtwork to look up that image.
 */
package ir.bratevan.android.kafshdoozak.screens.coin;

enum CoinElement {
    BACKGROUND("coin_background"),
    BACK("btn_back"),
    PLAN_FREE("coin_plan_free"),
    PLAN_1("coin_plan_1"),
    PLAN_2("coin_plan_2"),
    PLAN_3("coin_plan_3"),
    PLAN_4("coin_plan_4"),
    PLAN_FREE_TITLE("coin_plan_free_title");

    private final String resourceKey;

    CoinElement(final String resourceKey) {
        this.resourceKey = resourceKey;
    }


    public String getResourceKey() {
        return resourceKey;
    }
}
