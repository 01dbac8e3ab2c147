/*
 * Holds the shared price, past-price, confirm and coin bitmaps that chest cards draw. The
 * constructor resolves cache keys from the session's artwork cache, loadImages decodes them once
 * through the renderer, and recycle frees them. The loaded flag pairs these two calls so that
 * neither one acts twice in a row.
 */
package ir.bratevan.android.kafshdoozak.screens.chest;

import android.graphics.Bitmap;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.entity.ArtworkCache;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.bitmap.BitmapDecoder;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.render.Renderer;

import java.io.IOException;

public class ChestBitmaps {
	private static final String TAG = ChestBitmaps.class.getName();


	private boolean loaded = false;
	/**
	 * Package-private so ChestCard can read these directly; each stays null until loadImages has
	 * run.
	 */
	Bitmap	 currentPriceImage, pastPriceImage, confirmImage,
			coinImage, smallCoinImage;
	/**
	 * Keys are resolved only once, in the constructor; decoding waits for loadImages, which needs
	 * a renderer.
	 */
	private final CacheKey		currentPriceTexture, pastPriceTexture,
			confirmTexture, coinTexture, coinTexture2;

	private final ArtworkCache assets;

	public ChestBitmaps(AppSession session)
	{
		this.assets = session.itemDao;

		currentPriceTexture = loadTexture(ChestPart.CURRENT_PRICE);
		pastPriceTexture = loadTexture(ChestPart.PAST_PRICE);
		confirmTexture = loadTexture(ChestPart.CONFIRM);
		coinTexture = loadTexture(ChestPart.COIN);
		coinTexture2 = loadTexture(ChestPart.COIN);
	}

	private CacheKey loadTexture(ChestPart part) {
		return assets.getArtwork(part.getResourceName());
	}


	/**
	 * Guarded by loaded, so repeated calls are harmless and the next loadImages decodes fresh
	 * bitmaps.
	 */
	public void recycle() {
		if (loaded) {
			currentPriceImage.recycle();
			pastPriceImage.recycle();
			confirmImage.recycle();
			coinImage.recycle();
			smallCoinImage.recycle();
			loaded = false;
		}
	}

	public void loadImages(Renderer renderer) {
		if (!loaded) {
			try {
				// lets the IOException handler compile
				if (false) {
					throw (IOException) null;
				}
				this.currentPriceImage = BitmapDecoder.decodeScaled(currentPriceTexture, renderer);
				this.pastPriceImage = BitmapDecoder.decodeScaled(pastPriceTexture, renderer);
				this.confirmImage = BitmapDecoder.decodeScaled(confirmTexture, renderer);
				this.coinImage = BitmapDecoder.decodeScaled(coinTexture, renderer);
				// The small coin reuses the coin key but is decoded at a fixed 30 by 29 size
				// scaled by ScaleHelper.toPixels.
				this.smallCoinImage = BitmapDecoder.decodeSized(coinTexture, renderer, (int) ScaleHelper.toPixels(30), (int) ScaleHelper.toPixels(29));
			} catch (IOException e) {
				Log.e(TAG, "Could not load chest's CommonWrapper images", e);
			}
			loaded = true;
		}
	}
}
