/*
 * Receives presses on showcase items and on showcase buttons.
 */
package ir.bratevan.android.kafshdoozak.screens.showcase;

public interface ImageListener {

    void onItemPressed(ShowcaseButton item, Keyed bitmap);

    void onButtonPressed(ShowcaseButton button);
}
