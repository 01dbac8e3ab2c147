/*
 * Holds one bitmap that PackItem instances draw behind a selected item.
 */
package ir.bratevan.android.kafshdoozak.screens.create;

import android.graphics.Bitmap;

class ImageHolder {
	public Bitmap bitmap;
}
