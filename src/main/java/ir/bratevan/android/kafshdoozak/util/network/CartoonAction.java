package ir.bratevan.android.kafshdoozak.util.network;

/**
 * actions that can be requested on a cartoon
 */
enum CartoonAction {
    /**
     * Each value matches one action name that CartoonRequester appends to its URL.
     */
    INCREASE_VIEW,
    INCREASE_LIKE,
    DECREASE_LIKE,
    IS_LIKED_BY_USER;
}
