/*
 * Gives each implementor, such as ShowcaseResource, one string key.
 */
package ir.bratevan.android.kafshdoozak.screens.showcase;

public interface Keyed {
    String getKey();
}
