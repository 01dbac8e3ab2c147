/*
 * Animates a change of a counter value: a label showing the signed difference rises and fades
 * while the displayed number steps from the range start toward its end. setRange must come before
 * start, since start rebuilds the per-frame increments from the range. update then advances one
 * frame, and drawText shows the stepped value while running and the end value otherwise.
 * isFinished follows the label's recycled state, and drawText draws nothing once it reports true.
 */
package ir.bratevan.android.kafshdoozak.util.animation;

import android.graphics.Paint;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.sprite.FadingLabel;

import java.util.ArrayList;
import java.util.List;

public class CoinAnimation extends Animation {

	protected boolean running;
	private int alpha;
	private FadingLabel sprite;
	private float moveStep;
	private int alphaStep;
	private long displayedValue;
	private List<Long> increments;
	private int incrementIndex;
	
	private static final float threshold;
	private static final float startY;
	private static final float endY;
	
	static {
		threshold = ScaleHelper.toPixels(200f);
		startY = ScaleHelper.toPixels(550f);
		endY = ScaleHelper.toPixels(300f);
	}
	
	public CoinAnimation() {
		moveStep = ScaleHelper.toPixels(5.0f);
		AppSession session = AppSession.getInstance();
		Paint paint = new Paint(session.fileStore.getBodyPaint());
		paint.setColor(0xFF115F9C);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setTextAlign(Paint.Align.RIGHT);
		int width = -1;
		int spacing = 4;
		
		sprite = new CoinSprite(
				session.itemDao.getArtwork("coin_transfer"),
				"0", paint, width, ScaleHelper.toPixels(spacing));
		increments = new ArrayList<Long>();
		sprite.setPosition(startY, endY);
		sprite.setTextOffset(- ScaleHelper.toPixels(2f), ScaleHelper.toPixels(30f));
	}

	private void reset() {
		alpha = 0xFF;
		alphaStep = 5;
		sprite.setPosition(startY, endY);
		sprite.setAlpha(alpha);
		prepareIncrements();
	}

	private void prepareIncrements() {
		long absDuration = Math.abs(duration);
		displayedValue = startTime;
		incrementIndex = 0;
		if (!increments.isEmpty()) {
			increments.removeAll(increments);
		}
		// steps is the number of frames the rise takes, threshold over moveStep; for scaled 200
		// and 5 that is 40. The duration is split into steps equal parts plus single-unit
		// remainders, so 100 gives 40 increments of 2 then 20 of 1, and -30 gives 30 increments of
		// -1.
		long steps = (long) (threshold / moveStep);
		long bulk = absDuration / steps;
		long fraction =  absDuration % steps;
		long i;
		if (bulk > 0) {
			for (i = 0; i < steps; i++) {
				increments.add((duration < 0 ? -1 : 1) * bulk);
			}
		}
		if (fraction > 0) {
			for (i = 0; i < fraction; i++) {
				increments.add( duration > 0 ? (long)1 : -1);
			}
		} else {
			increments.add((long)0);
		}
	}

	@Override
	public void update() {
		if (running) {
			if (sprite.getY() > threshold) {
				sprite.setY(sprite.getY() - moveStep);
			} else {
				// Once the label reaches the threshold it stops rising and the fade speeds up by
				// 20 alpha per frame, so the run can end before all increments are applied.
				alphaStep += 20;
			}
			alpha -= alphaStep;
			if (alpha > 0) {
				sprite.setAlpha(alpha);
			} else {
				sprite.setAlpha(0);
				running = false;
				// Ending sets currentTime to the end value, so drawText jumps to the final number
				// even if increments remain.
				currentTime = endTime;
			}
			if (increments.size() > incrementIndex) {
				displayedValue += increments.get(incrementIndex);
				incrementIndex ++;
			}
		}
	}

	@Override
	public void drawText(Canvas2 canvas2, float lastX, float lastY, Paint paint) {
		if (!isFinished()) {
			if (!running) {
				canvas2.drawText(Long.toString(currentTime), lastX, lastY, paint);
			} else {
				canvas2.drawText(Long.toString(displayedValue), lastX, lastY, paint);
			}
		}
	}

	@Override
	public void setRange(long startTime, long endTime) {
		super.setRange(startTime, endTime);
		// The label shows the signed difference, e.g. +100 or -30; zero shows as 0.
		sprite.setText((duration > 0 ? "+" : "") + Long.toString(duration));
	}
	
	@Override
	public void draw(Canvas2 canvas2) {
		if (running) {
			sprite.draw(canvas2);
		}
	}

	@Override
	public void start() {
		currentTime = endTime;
		reset();
		running = true;
	}

	@Override
	public void prepare(Renderer renderer) {
		sprite.load(renderer);
	}	
	
	@Override
	public void cancel() {
		if (!isFinished()) {
			sprite.recycle();
			running = false;
			reset();
			currentTime = endTime;
		}
	}

	@Override
	public boolean isFinished() {
		return sprite.isRecycled();
	}

}
