/*
 * Sprite that draws a number through its animation and overlays the animation's rising label. load
 * must run before drawing so the animation can load its label, updateAnimation advances one frame,
 * and startAnimation begins a run. Drags enlarge and taps shrink the given Paint's text size by
 * one step. The sprite counts as recycled only once its animation has also finished.
 */
package ir.bratevan.android.kafshdoozak.util.animation;

import android.graphics.Paint;

import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.sprite.ImageSprite;

public class AnimatedText extends ImageSprite {

	private Animation animation;
	private Paint paint;
	protected float textSizeStep;

	public AnimatedText(CacheKey key, Paint paint) {
		super(key);
		this.paint = paint;
		textSizeStep = ScaleHelper.toPixels(5f);
		animation = AnimationFactory.create(AnimationType.FADER);
	}

	public void updateAnimation() {
		animation.update();
	}

	@Override
	public void onDrag(float velocityX, float velocityY) {
		super.onDrag(velocityX, velocityY);
		paint.setTextSize(paint.getTextSize() + textSizeStep);
	}

	@Override
	public void load(Renderer renderer) {
		super.load(renderer);
		animation.prepare(renderer);
	}

	@Override
	public void draw(Canvas2 canvas2) {
		super.draw(canvas2);
		if (visible) {
			// The text x is a fixed scaled position, not taken from the sprite's own x.
			float baseX = ScaleHelper.toPixels(931f);
			float shift = 0;
			// When the inherited scaled flag is set, both coordinates move by half the step, e.g.
			// 2.5 scaled units each with the 5-unit step.
			if (scaled) {
				shift = textSizeStep / 2;
			}
			float lastX = baseX + shift;
			
			float baseY = y + height / 2f + ScaleHelper.toPixels(8f);	
			shift = 0;
			if (scaled) {
				shift = textSizeStep / 2;
			}
			float lastY = baseY + shift;
			animation.drawText(canvas2, lastX, lastY, paint);
			animation.draw(canvas2);
		}
	}

	@Override
	public void onTap(boolean isLongPress, float x, float y) {
		super.onTap(isLongPress, x, y);
		paint.setTextSize(paint.getTextSize() - textSizeStep);
	}

	@Override
	public void recycle() {
		super.recycle();
		animation.cancel();
	}

	@Override
	public boolean isRecycled() {
		return super.isRecycled() && animation.isFinished();
	}

	public void startAnimation() {
		animation.start();
	}

	public Animation getAnimation() {
		return animation;
	}

}
