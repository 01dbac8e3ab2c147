/*
 * Callback CountdownTimer calls after hiding itself when its time runs out.
 */
package ir.bratevan.android.kafshdoozak.screens.create;

public interface TimeUpListener {
	public void onTimeUp();
}
