/*
 * Tells apart two kinds of name: a user's and a cartoon's.
 */
package ir.bratevan.android.kafshdoozak.screens.showcase;

public enum  NameType {
    USER_NAME,
    CARTOON_NAME
}
