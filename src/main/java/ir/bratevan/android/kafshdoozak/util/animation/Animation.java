/*
 * Abstract base for animations that run over a numeric range. setRange stores the start and end
 * and derives duration as their difference, which is negative when the range counts down: 100 to
 * 70 gives -30. Subclasses move the values through update, draw and drawText, and callers read
 * currentTime back.
 */
package ir.bratevan.android.kafshdoozak.util.animation;

import android.graphics.Paint;

import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Renderer;

public abstract class Animation {
	
	protected long startTime;
	protected long currentTime;
	protected long endTime;
	protected long duration;

	public abstract void update();

	public long getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(long currentTime) {
		this.currentTime = currentTime;
	}
		
	public void setRange(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
		duration = endTime - startTime;
	}

	public abstract void draw(Canvas2 canvas2);
	
	public abstract void drawText(Canvas2 canvas2, float x, float y, Paint paint);

	public abstract void cancel();

	public abstract void start();

	public abstract void prepare(Renderer renderer);

	public abstract boolean isFinished();
	
}
