/*
 * States a user badge can take; UserBadge hides itself in NONE.
 */
package ir.bratevan.android.kafshdoozak.screens.showcase;

public enum BadgeState {
    NOT_VIEWED, UNVERIFY, NONE
}
