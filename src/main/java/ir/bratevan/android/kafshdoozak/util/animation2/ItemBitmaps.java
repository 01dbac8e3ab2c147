/*
 * Bitmaps shared by every AnimationItem: the background plus the delete, edit and export icons.
 */
package ir.bratevan.android.kafshdoozak.util.animation2;

import android.graphics.Bitmap;

public class ItemBitmaps
{
	public Bitmap background, deleteIcon, 
		editIcon, exportIcon;
}
