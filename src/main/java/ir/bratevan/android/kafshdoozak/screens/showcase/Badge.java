/*
 * Maps each badge kind to the bitmap it draws. Each bitmap is read from ShowcaseBitmaps once, when
 * the enum is first used, so those fields must be assigned before then.
 */
package ir.bratevan.android.kafshdoozak.screens.showcase;

import android.graphics.Bitmap;

public enum Badge {
    POPULAR(ShowcaseBitmaps.popularBadge),
    SELECTED(ShowcaseBitmaps.selectedBadge),
    TOP(ShowcaseBitmaps.topBadge),
    ADMIN_UNVERIFIED(ShowcaseBitmaps.adminUnverifiedBadge),
    VERIFIED(ShowcaseBitmaps.verifiedBadge),
    CANDIDATE_SELECTION(ShowcaseBitmaps.candidateSelectionBadge);

    private Bitmap bitmap;

    Badge(Bitmap bitmap){
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
