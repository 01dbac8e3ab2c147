/*
 * Holds four slide states: GOING_DOWN, STABLE, GOING_UP and INVISIBLE.
 */
package ir.bratevan.android.kafshdoozak.screens.chest;

enum SlideState {
	GOING_DOWN, STABLE, GOING_UP, INVISIBLE
}
