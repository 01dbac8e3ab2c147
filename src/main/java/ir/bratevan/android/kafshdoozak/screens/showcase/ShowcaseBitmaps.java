/*
 * Shared static frames, backgrounds, badges and loading animation. ShowcaseView checks most of
 * them for null before drawing, so they may be assigned late.
 */
package ir.bratevan.android.kafshdoozak.screens.showcase;

import android.graphics.Bitmap;
import android.graphics.Movie;

public class ShowcaseBitmaps {
    public static Bitmap smallFrame, largeFrame;
    public static Bitmap smallBackground, largeBackground;
    public static Movie loadingGif;
    public static Bitmap topBadge,selectedBadge,candidateSelectionBadge,verifiedBadge,adminUnverifiedBadge, popularBadge;
}
