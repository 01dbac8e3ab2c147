/*
 * Names each piece of event-screen artwork by its catalogue label, and looks that label up in the
 * session's item store to get the artwork's cache key. Some constants are used only through their
 * label, and some load their image directly.
 */
package ir.bratevan.android.kafshdoozak.screens.ticket;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.frameroid.engine.cache.CacheKey;

enum EventElement {
    BACK("btn_back"),
    DEF_CARD("event_def_card"),
    CROSS("golden_ticket_cross"),
    TICKET("golden_ticket"),
    SEND_CARTOON("event_btn_send_cartoon"),
    FINISH_LABEL("event_lbl_finish"),
    TICKET_WINDOW("golden_ticket_window"),
    FREE_TICKET("golden_ticket_free"),
    LOADING_GIF("event_loading"),
    PURCHASE_TICKET("event_btn_purchase_ticket"),
    DIRECTOR_DEF("event_btn_def_director"),
    PACK_DIRECTOR_GUIDE("event_pack_director_guide"),
    NEW_EVENT_TAG("lanpg_new_packs_tag");

    private String label;

    EventElement(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Goes through the AppSession singleton rather than a screen context, so any caller can use it
     * without holding a screen.
     */
    public CacheKey loadImage() {
        AppSession appSession = AppSession.getInstance();
        return appSession.itemDao.getArtwork(getLabel());
    }
}
