/*
 * Holds the artwork resource keys this screen uses. getKey returns the key passed to the artwork
 * cache: BACK is the button, EVENT_NO_CARTOON the empty-row image, LANDSCAPE_POPULAR the
 * description row, and the POP entries the category titles.
 */
package ir.bratevan.android.kafshdoozak.screens.popular;

import ir.bratevan.android.kafshdoozak.screens.showcase.Keyed;

enum PopularCartoonStrings implements Keyed {

    BACK("btn_back"),
    EVENT_NO_CARTOON("showcase_event_no_cartoon"),
    LANDSCAPE_POPULAR("showcase_landscape_popular_desc"),
    POP_CURRENT_WEEK("showcase_category_popular_current_week"),
    POP_WEEK("showcase_category_popular_last_week"),
    POP_MONTH("showcase_category_popular_month");

    private String resourceKey;

    private PopularCartoonStrings(String s) {
        resourceKey = s;
    }

    @Override
    public String getKey() {
        return resourceKey;
    }
}
