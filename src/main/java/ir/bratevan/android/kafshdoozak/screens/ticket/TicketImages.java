/*
 * Static banner movie and bitmaps shared by every TicketItem when drawing.
 */
package ir.bratevan.android.kafshdoozak.screens.ticket;

import android.graphics.Bitmap;
import android.graphics.Movie;

public class TicketImages {
    public static Movie bannerMovie;
    public static Bitmap bannerImage;
    public static Bitmap bannerOverlay;
}
