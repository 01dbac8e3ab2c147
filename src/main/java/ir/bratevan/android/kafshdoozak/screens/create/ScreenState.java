/*
 * Plain set of screen state constants with no data or behavior.
 */
package ir.bratevan.android.kafshdoozak.screens.create;

enum ScreenState {
	INITIALIZE, SELECTION, START, PAUSE, ASK_SAVE, ASK_EXIT, ASK_EXIT_CHEST, FINISHED, NAME;
}
