/*
 * Fading label that also paints its bitmap at the label's current alpha and draws its text wrapped
 * to the given line width and spacing. The bitmap is skipped once recycled, but the text is still
 * drawn while visible.
 */
package ir.bratevan.android.kafshdoozak.util.animation;

import android.graphics.Paint;

import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.FadingLabel;

public class CoinSprite extends FadingLabel {

	protected int lineWidth;
	protected float lineSpacing;

	public CoinSprite(CacheKey cacheKey, String text, Paint paint, int lineWidth, float lineSpacing) {
		super(cacheKey, text, paint);
		this.lineWidth = lineWidth;
		this.lineSpacing = lineSpacing;
	}

	@Override
	public void draw(Canvas2 canvas2) {
		super.draw(canvas2);
		if (visible) {
			if (!isRecycled()) {
				canvas2.drawBitmapWithAlpha(bitmap, x, y, alpha);
			}
			canvas2.drawTextWrapped(getText(), getTextX(), getTextY(), paint, lineWidth, lineSpacing);
		}
	}

}
