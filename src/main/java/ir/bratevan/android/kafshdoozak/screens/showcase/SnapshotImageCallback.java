/*
 * Completes one thumbnail in a row after its image file is fetched. On success it puts the cached
 * file on the view at the stored index, turns the image on, copies counts and badges from the
 * cartoon, reloads the view and refreshes the row. fillSnapshots creates one of these per cartoon,
 * so index equals the cartoon's position in its list.
 */
package ir.bratevan.android.kafshdoozak.screens.showcase;

import android.util.Log;

import ir.bratevan.android.kafshdoozak.util.cache.FileWrapper;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.core.callback.Callback;

class SnapshotImageCallback implements Callback<TaskResult> {

    final BaseCartoonScreen screen;
    final ImageShowcase row;
    /**
     * Position in row.getItems(). It is read only when the fetch completes, so it refers to
     * whichever view sits at that position then.
     */
    final int index;
    final ShowcaseSource origin;

    SnapshotImageCallback(BaseCartoonScreen basecartoonscreen, ImageShowcase imageshowcase, int i, ShowcaseSource showcasesource)
    {
        screen = basecartoonscreen;
        row = imageshowcase;
        index = i;
        origin = showcasesource;
    }

    @Override
    public void accept(TaskResult taskresult)
    {
        switch (taskresult.getStatus()) {
            case SUCCESS:
            {
                CacheKey cachekey = ((FileWrapper) taskresult.getUser()).getFile();
                ShowcaseView showcaseview = (ShowcaseView) row.getItems().get(index);
                if (showcaseview != null)
                {
                    try
                    {
                        // The view's old image is recycled before the new file is set and loaded.
                        showcaseview.recycle();
                        showcaseview.getData().setImage(cachekey);
                        // Turning the image on is what lets CartoonTouchListener react to taps on
                        // this view.
                        showcaseview.setShowImage(true);
                        showcaseview.setViewCount(showcaseview.getData().getInfo().getViewCount());
                        showcaseview.setLikeCount(showcaseview.getData().getInfo().getLikeCount());
                        showcaseview.setBadge(Badge.TOP, showcaseview.getData().getInfo().getBeingAtTop());
                        showcaseview.setBadge(Badge.SELECTED, showcaseview.getData().getInfo().getBeingAtSelected());
                        // POPULAR comes from isPlayable: verified and popular for the week or the
                        // month.
                        showcaseview.setBadge(Badge.POPULAR, Boolean.valueOf(BaseCartoonScreen.isPlayable(showcaseview.getData().getInfo())));
                        // The verified badge and state are set only for USER rows. The popular
                        // screen passes SELECTION, so its views skip this step.
                        if (origin == ShowcaseSource.USER)
                        {
                            showcaseview.setBadge(Badge.VERIFIED, showcaseview.getData().getInfo().getVerified());
                            showcaseview.setVerified(showcaseview.getData().getInfo().getVerified());
                        }
                        showcaseview.load(screen.context.context);
                        row.refresh();
                    }
                    catch (Exception exception)
                    {
                        // Any exception in these steps is only logged, and the view may be left
                        // partly updated.
                        Log.e(BaseCartoonScreen.TAG, "error in initializing SnapShot " + exception.getMessage(), exception);
                    }
                }
                break;
            }
            default:
            {
                // A failed fetch is only logged; the view is left untouched.
                Log.e(BaseCartoonScreen.TAG, "error in downloading SnapShot");
                break;
            }
        }
    }
}
