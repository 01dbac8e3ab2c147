/*
 * Holds one static bitmap that ImageShowcase draws below itself when set.
 */
package ir.bratevan.android.kafshdoozak.screens.showcase;

import android.graphics.Bitmap;

public class SharedBitmap {

        public static Bitmap bitmap;
}
