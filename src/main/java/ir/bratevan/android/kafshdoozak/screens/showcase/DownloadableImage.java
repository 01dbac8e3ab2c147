/*
 * Wraps an image sprite whose picture, and an optional companion Loadable, follow a download
 * state. setState first frees any loaded image. Depending on the state, it then points the sprite
 * at the given cache key and reloads it through the app session context, or hides it once
 * downloaded. The companion view is set by setView, loaded only for OLD_VERSION, and recycled
 * together with the sprite.
 */
package ir.bratevan.android.kafshdoozak.screens.showcase;

import android.util.Log;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.sprite.ImageSprite;
import ir.bratevan.frameroid.sprite.Loadable;

public class DownloadableImage extends ImageSprite {

    private static final String TAG = DownloadableImage.class.getName();
    private DownloadState state;
    private Loadable view;

    public DownloadableImage() {
        // Starts with no source; an image is only assigned through setState.
        super(null);

    }


    public DownloadState getState() {
        return state;
    }

    public void setState(DownloadState state, final CacheKey row) {
        this.state = state;

        // Releases the held image before switching, so a new source never loads over an old one;
        // this also frees the companion view.
        if (!isRecycled()) {
            recycle();
        }

        try {
            switch (state) {
                case DOWNLOADING:

                    this.source = row;

                    load(AppSession.getInstance().context);

                    break;

                case DOWNLOADED:

                    // Downloaded images are hidden and not reloaded, so the sprite stays recycled.
                    setVisible(false);
                    break;

                case ERROR:

                    this.source = row;
                    load(AppSession.getInstance().context);

                    break;

                case OLD_VERSION:

                    this.source = row;
                    load(AppSession.getInstance().context);

                    // Only the out-of-date case loads the companion view as well, so setView must
                    // be called before this state is set.
                    view.load(AppSession.getInstance().context);

                    break;
            }
        } catch (Exception e) {
            // Load failures are only logged; the state field already holds the new value.
            Log.e(TAG, "exception in initializing image");
        }
    }

    public void setView(Loadable downloadButton) {
        this.view = downloadButton;
    }

    @Override
    public void recycle() {
        super.recycle();

        if (view != null && !view.isRecycled()) {
            view.recycle();
        }
    }
}
