/*
 * Shared base for cartoon showcase screens. It builds rows of thumbnails, fills them from cartoon
 * lists, and manages images shared through static fields of ShowcaseBitmaps and SharedBitmap.
 * onLoad starts the background music and decodes the loading animation, frames, separator and
 * badges. releaseResources closes the animation stream and recycles three of those bitmaps, but
 * only when the subclass reports its overlay closed. Rows start with placeholders from
 * addPlaceholders; fillSnapshots later writes real cartoons into them and starts one cache fetch
 * per cartoon, whose SnapshotImageCallback loads the thumbnail.
 */
package ir.bratevan.android.kafshdoozak.screens.showcase;

import android.graphics.Bitmap;
import android.graphics.Movie;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.BaseScreen;
import ir.bratevan.android.kafshdoozak.util.cache.CacheHelper;
import ir.bratevan.android.kafshdoozak.util.cache.CacheType;
import ir.bratevan.android.kafshdoozak.util.model.data.Cartoon;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.bitmap.BitmapDecoder;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.engine.input.ClickCallback;
import ir.bratevan.frameroid.sprite.NestedList;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public abstract class BaseCartoonScreen extends BaseScreen {

    /**
     * Also used by SnapshotImageCallback for logging.
     */
    static final String TAG = BaseCartoonScreen.class.getName();
    /**
     * Open stream behind the decoded loading animation. loadCommonImages closes and replaces it,
     * and releaseCommonImages closes it.
     */
    protected InputStream movieStream;

    public BaseCartoonScreen(AppSession appcontext) {
        super(appcontext);
    }

    /**
     * Returns true only when the cartoon is verified and is marked popular for the week or for the
     * month; a null flag counts as false. Example: week true, month null and verified true give
     * true, while the same with verified null gives false. SnapshotImageCallback uses this for the
     * POPULAR badge.
     */
    public static boolean isPlayable(Cartoon cartoon) {
        boolean flag;
        if ((cartoon.getAtPopularWeek() == null || !cartoon.getAtPopularWeek()) && (cartoon.getAtPopularMonth() == null || !cartoon.getAtPopularMonth()) || cartoon.getVerified() == null || !cartoon.getVerified())
            flag = false;
        else
            flag = true;
        return flag;
    }

    /**
     * Appends views for empty cartoons as placeholders. The do-while adds exactly i views when i
     * is at least 1, for example 3 for i = 3, and still adds one when i is zero or negative.
     */
    protected void addPlaceholders(ImageShowcase<ShowcaseView> imageshowcase, int i) {
        int j = 1;
        do {
            Cartoon cartoon = new Cartoon();
            cartoon.setName("");
            cartoon.setUserName("");
            ShowcaseData showcasedata = new ShowcaseData(cartoon);
            ShowcaseView showcaseview = new ShowcaseView(showcasedata, true);
            imageLoaders.add(showcaseview);
            imageshowcase.addItem(showcaseview);
        } while (++j <= i);
    }

    /**
     * Builds a selection row, loads it at once and appends it to the list; a non-null second image
     * selects an InteractiveFrame. A load failure is only printed, and the row is still appended.
     */
    protected void addRow(NestedList nestedlist, ClickCallback clickcallback, ImageInfo imageinfo, ImageInfo imageinfo1) {
        ImageShowcase<ShowcaseView> imageshowcase = createSelectionRow(clickcallback, imageinfo, imageinfo1, imageinfo1 != null);
        try {
            imageshowcase.load(getApp());
        }
        catch(Exception exception) {
            exception.printStackTrace();
        }
        nestedlist.appendNested(imageshowcase);
    }

    /**
     * The row is registered in drawables, given the click callback and both images, and uses the
     * same fixed geometry as the popular screen's cartoon rows.
     */
    protected ImageShowcase<ShowcaseView> createSelectionRow(ClickCallback clickcallback, ImageInfo imageinfo, ImageInfo imageinfo1, boolean flag) {
        ImageShowcase imageshowcase;
        if (flag)
            imageshowcase = new InteractiveFrame<ShowcaseView>(-ScaleHelper.toPixels(115F), 0.0F, ScaleHelper.toPixels(1115F), ScaleHelper.toPixels(300F), ScaleHelper.toPixels(224F), ScaleHelper.toPixels(134F), context.context, true, true, ScaleHelper.toPixels(37F), 3F, 10F, false);
        else
            imageshowcase = new ImageShowcase(-ScaleHelper.toPixels(115F), 0.0F, ScaleHelper.toPixels(1115F), ScaleHelper.toPixels(300F), ScaleHelper.toPixels(224F), ScaleHelper.toPixels(134F), context.context, true, true, ScaleHelper.toPixels(37F), 3F, 10F, false);
        imageshowcase.setBackgroundColor(0xffececec);
        imageshowcase.getMoreButton().setVisible(false);
        drawables.add(imageshowcase);
        imageshowcase.addTouchListener(clickcallback);
        imageshowcase.setImage(imageinfo, imageinfo1);
        return imageshowcase;
    }

    /**
     * Writes list into the row's views and starts a thumbnail fetch for each cartoon. With at
     * least i cartoons, existing views are reused by index and extra cartoons are appended. With
     * fewer, the first list.size() views are reused and the surplus is removed at the last
     * cartoon. Example: i = 3 with 2 cartoons, j = 0 and j = 1 update views 0 and 1, and at j = 1
     * view 2 is removed. An empty list returns at once and leaves the placeholders in place.
     */
    public void fillSnapshots(ShowcaseSource showcasesource, List<Cartoon> list, ImageShowcase<ShowcaseView> imageshowcase, int i) {
        int j = 0;
        do {
            if (j >= list.size())
                return;
            ShowcaseData showcasedata = new ShowcaseData((Cartoon) list.get(j));
            ShowcaseView showcaseview = new ShowcaseView(showcasedata, true);
            // The short-list branch below reads views by index up to list.size() - 1, so the row
            // must already hold that many. addPlaceholders with the same count ensures this.
            if (list.size() >= i) {
                if (j < imageshowcase.getItems().size()) {
                    ShowcaseView showcaseview1 = (ShowcaseView) imageshowcase.getItems().get(j);
                    showcaseview1.setData(showcasedata);
                } else {
                    imageshowcase.addItem(showcaseview);
                }
            } else if (j < i) {
                // fewer cartoons than placeholders: reuse them and drop the surplus ones
                ShowcaseView showcaseview2 = (ShowcaseView) imageshowcase.getItems().get(j);
                showcaseview2.setData(showcasedata);
                if (j == -1 + list.size()) {
                    int k = i - 1;
                    // Removes from the highest index downward, so the lower indices still waiting
                    // to be removed do not shift.
                    while (k >= list.size()) {
                        imageshowcase.removeItemAt(k);
                        k--;
                    }
                }
            }
            // Index j is handed to the callback, which looks up the view at that position only
            // when the fetch completes. The row's views must therefore keep their order until
            // then.
            CacheHelper.fetchFile(CacheType.CARTOON_IMAGE, ((Cartoon) list.get(j)).getImageUrl(), new SnapshotImageCallback(this, imageshowcase, j, showcasesource));
            j++;
        } while (true);
    }

    /**
     * Decodes the artwork for keyed only when the given bitmap is null or recycled; otherwise it
     * returns the existing bitmap as is. releaseCommonImages does not recycle badges, so a reload
     * reuses them.
     */
    protected Bitmap getImageOrDefault(Keyed keyed, Bitmap bitmap) {
        Bitmap bitmap1;
        if (bitmap == null || bitmap.isRecycled()) {
            CacheKey cachekey = context.itemDao.getArtwork(keyed.getKey());
            Bitmap bitmap2 = BitmapDecoder.decodeScaled(cachekey, context.context);
            bitmap1 = bitmap2;
        } else {
            bitmap1 = bitmap;
        }
        return bitmap1;
    }

    protected abstract boolean isOverlayClosed();

    /**
     * The images are assigned one after another inside a single try. An exception stops the
     * remaining assignments, leaving those fields with their previous values, and is only logged.
     */
    protected void loadCommonImages() {
        try {
            CacheKey cachekey = context.itemDao.getArtwork(ShowcaseResource.LOADING_GIF.getKey());
            // The stream stays open in a field and is closed in releaseCommonImages or on the next load.
            if (movieStream != null)
                movieStream.close();
            movieStream = context.context.getStorage().openInput(cachekey);
            ShowcaseBitmaps.loadingGif = Movie.decodeStream(movieStream);

            CacheKey cachekey1 = context.itemDao.getArtwork(ShowcaseResource.FRAME.getKey());
            ShowcaseBitmaps.largeFrame = BitmapDecoder.decodeSized(cachekey1, context.context, (int) ScaleHelper.toPixels(224F), (int) ScaleHelper.toPixels(192F));

            CacheKey cachekey2 = context.itemDao.getArtwork(ShowcaseResource.LOADING_FRAME.getKey());
            ShowcaseBitmaps.largeBackground = BitmapDecoder.decodeSized(cachekey2, context.context, (int) ScaleHelper.toPixels(224F), (int) ScaleHelper.toPixels(134F));

            CacheKey cachekey3 = context.itemDao.getArtwork(ShowcaseResource.SEPARATOR.getKey());
            SharedBitmap.bitmap = BitmapDecoder.decodeScaled(cachekey3, context.context);

            ShowcaseBitmaps.selectedBadge = getImageOrDefault(ShowcaseResource.BADGE_SELECTED, ShowcaseBitmaps.selectedBadge);
            ShowcaseBitmaps.topBadge = getImageOrDefault(ShowcaseResource.BADGE_TOP, ShowcaseBitmaps.topBadge);
            ShowcaseBitmaps.adminUnverifiedBadge = getImageOrDefault(ShowcaseResource.BADGE_ADMIN_UNVERIFIED, ShowcaseBitmaps.adminUnverifiedBadge);
            ShowcaseBitmaps.verifiedBadge = getImageOrDefault(ShowcaseResource.BADGE_VERIFIED, ShowcaseBitmaps.verifiedBadge);
            ShowcaseBitmaps.candidateSelectionBadge = getImageOrDefault(ShowcaseResource.BADGE_CANDIDATE_SELECTION, ShowcaseBitmaps.candidateSelectionBadge);
            ShowcaseBitmaps.popularBadge = getImageOrDefault(ShowcaseResource.BADGE_POPULAR, ShowcaseBitmaps.popularBadge);
        }
        catch(Exception ioexception) {
            Log.e(TAG, "error in init common Images");
        }
    }

    @Override
    protected void onLoad() {
        // Runs on every load and pairs with releaseResources, which may free the shared images
        // again.
        CartoonLoader.playBackgroundMusic();
        loadCommonImages();
    }

    @Override
    protected void releaseResources() {
        // Shared images are freed only when isOverlayClosed returns true; otherwise they stay
        // decoded.
        if (isOverlayClosed())
            releaseCommonImages();
    }

    /**
     * Closes the animation stream and recycles the frame, background and separator bitmaps. The
     * static fields still point at those recycled bitmaps afterwards. Badge bitmaps are kept, and
     * getImageOrDefault reuses them on the next load.
     */
    protected void releaseCommonImages() {
        try {
            if(movieStream != null) {
                movieStream.close();
                // Clearing the field stops loadCommonImages from closing this stream a second
                // time.
                movieStream = null;
            }

            recycleBitmap(ShowcaseBitmaps.largeFrame);
            recycleBitmap(ShowcaseBitmaps.largeBackground);
            recycleBitmap(SharedBitmap.bitmap);
        }
        catch(IOException ioexception) {
            Log.e(TAG, "IO Exception in closing the stream", ioexception);
        }
    }

    protected void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null)
            bitmap.recycle();
    }
}
