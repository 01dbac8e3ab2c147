/*
 * Called by ScreenNavigator after each switch; previous is null on the first one.
 */
package ir.bratevan.android.kafshdoozak.util.screen;

public interface ScreenTransitionListener {
    void onTransition(Screen previous, Screen next);
}
