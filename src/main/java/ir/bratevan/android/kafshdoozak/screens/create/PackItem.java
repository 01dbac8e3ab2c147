/*
 * Draws one pack as a 60 dp square thumbnail, switching to its second thumbnail over the shared
 * ImageHolder bitmap when selected. load decodes both thumbnails only while the unloaded flag is
 * set, and recycle frees them and sets it again, so load and recycle can alternate. isRecycled
 * reports that flag.
 */
package ir.bratevan.android.kafshdoozak.screens.create;

import android.graphics.Bitmap;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.entity.Pack;
import ir.bratevan.frameroid.bitmap.BitmapDecoder;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.sprite.Loadable;
import ir.bratevan.frameroid.sprite.TouchableView;

class PackItem extends TouchableView implements Loadable {

	private static final String TAG = PackItem.class.getName();
	
	/**
	 * The shared image is drawn 18 dp left of and 12 dp above the item when selected.
	 */
	private static final float offsetX = ScaleHelper.toPixels(-18);
	private static final int iconSize = (int) ScaleHelper.toPixels(60);
	private static final float offsetY = ScaleHelper.toPixels(-12);
	private Bitmap normalIcon;
	private Bitmap highlightIcon;
	/**
	 * Starts true so the first load decodes; true again after recycle.
	 */
	private boolean unloaded = true;
	private boolean selected = false;

	private final Pack pack;
	private final ImageHolder images;

	public PackItem(Pack pack, ImageHolder images) {
		this.pack = pack;
		this.images = images;
	}

	public Pack getPack() {
		return pack;
	}

	@Override
	public void onDrag(float x, float y) {
	
	}

	@Override
	public void load(Renderer renderer) {
		try {
			if (unloaded) {
				if (normalIcon != null) normalIcon.recycle();
				normalIcon = BitmapDecoder.decodeSized(pack.getThumb(),
						renderer, iconSize, iconSize);
				highlightIcon = BitmapDecoder.decodeSized(pack.getThumb2(),
						renderer, iconSize, iconSize);
				// Set only after both decodes succeed; on an exception it stays true and the next
				// load retries.
				unloaded = false;
			}
		} catch (Exception e) {
			Log.e(TAG, "Could not initialize pack items", e);
		}
	}

	@Override
	public void draw(Canvas2 canvas) {
		if (selected) {
			canvas.drawBitmap(images.bitmap, x + offsetX, y + offsetY);
			canvas.drawBitmap(highlightIcon, x, y);
		} else {
			canvas.drawBitmap(normalIcon, x, y);
		}
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	@Override
	public void onTap(boolean longPress, float xPos, float yPos) {
		super.onTap(longPress, xPos, yPos);
	}


	@Override
	public void recycle() {
		// The guard keeps the icons from being recycled twice.
		if (!unloaded) {
			normalIcon.recycle();
			highlightIcon.recycle();
			unloaded = true;
		}
	}

	@Override
	public boolean isRecycled() {
		return unloaded;
	}
}
