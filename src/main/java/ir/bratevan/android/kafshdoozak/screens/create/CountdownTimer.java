/*
 * Counts down 300 seconds across draw calls while visible, blinking a red circle each second,
 * growing a bar along the top edge and writing the time left as mm:ss beside the circle. Time
 * hidden is not counted, because setVisible restarts the tick. When the time is used up it hides
 * itself and calls its TimeUpListener.
 */
package ir.bratevan.android.kafshdoozak.screens.create;

import android.graphics.Paint;

import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.TouchableView;

public class CountdownTimer extends TouchableView {

	/**
	 * Time of the previous visible draw; 0 means no tick yet, so the first draw starts elapsed
	 * time at zero.
	 */
	private long lastTickMs = 0;
	private Paint paint;
	private Paint barPaint;
	private Paint textPaint;
	private long elapsedMs;
	private TimeUpListener listener;

	public void setListener(TimeUpListener listener) {
		this.listener = listener;
	}

	private float radius;

	public CountdownTimer(float xPos, float yPos, float radius) {
		x = xPos;
		y = yPos;
		this.radius = radius;
		initPaints();
	}

	private void initPaints() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAlpha(0);
		paint.setColor(0xffff0000);
		barPaint = new Paint(paint);
		barPaint.setAlpha(255);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(0xffff0000);
		textPaint.setTextSize(ScaleHelper.toPixels(20));
	}

	@Override
	public void draw(Canvas2 canvas) {
		if (this.isVisible()) {
			long currentTime = System.currentTimeMillis();

			if (lastTickMs == 0) {
				this.elapsedMs = 0;
			} else {
				this.elapsedMs += (currentTime - lastTickMs);
			}

			lastTickMs = currentTime;

			// blink once per second
			if ((this.elapsedMs / 1000) % 2 == 0) {
				paint.setAlpha(255);
			} else {
				paint.setAlpha(0);
			}

			canvas.drawCircleWithPaint(x, y, radius, paint);

			// Total length in seconds; at elapsedMs 65000, elapsedSec 65 leaves 235, shown as
			// 03:55.
			long endMs = 300;

			long elapsedSec = this.elapsedMs / 1000;

			long leftSec = endMs - elapsedSec;

			// The bar width is elapsedMs / 300 in dp, reaching 1000 dp when the 300 s are used up.
			canvas.drawRectWithPaint(
					0,
					0,
					ScaleHelper.toPixels(this.elapsedMs / endMs),
					ScaleHelper.toPixels(5), barPaint);

			String timeStr = String.format("%02d:%02d", leftSec / 60,
					leftSec % 60);

			canvas.drawText(timeStr, x + ScaleHelper.toPixels(15), y
					+ ScaleHelper.toPixels(8), textPaint);

			// Hidden before notifying so later draws skip; the listener must be set by then.
			if (leftSec <= 0) {
				this.setVisible(false);
				listener.onTimeUp();
			}
		}
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);

		// Restarting the tick keeps hidden time out of elapsedMs, since draw stops updating
		// lastTickMs while invisible.
		lastTickMs = System.currentTimeMillis();
	}

}
