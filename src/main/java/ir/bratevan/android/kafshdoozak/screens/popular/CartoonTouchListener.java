/*
 * Handles taps on cartoon thumbnails in the popular screen's rows by starting the download and
 * unzip of the tapped cartoon through CartoonLoader.
 */
package ir.bratevan.android.kafshdoozak.screens.popular;

import ir.bratevan.android.kafshdoozak.screens.showcase.CartoonLoader;
import ir.bratevan.android.kafshdoozak.screens.showcase.ShowcaseView;
import ir.bratevan.frameroid.engine.input.ClickCallback;

class CartoonTouchListener implements ClickCallback<ShowcaseView> {

    final PopularCartoonScreen screen;

    CartoonTouchListener(PopularCartoonScreen populartoonscreen) {
        screen = populartoonscreen;
    }

    @Override
    public void onPress(ShowcaseView showcaseview, float f, float f1, int i) {
    }

    @Override
    public void onTap(ShowcaseView showcaseview, boolean flag, float f, float f1) {
        // Views whose image has not arrived yet are skipped. SnapshotImageCallback turns showImage
        // on only after the thumbnail is fetched, so placeholders never react.
        if(!flag || !showcaseview.isShowImage())
            return;
        // handleTap maps the tap position to a target inside the view. Only CARTOON starts a
        // download, and every other result does nothing.
        switch (showcaseview.handleTap(f, f1)) {
            case CARTOON:
                CartoonLoader.downloadAndUnzipCartoon(showcaseview, screen, screen.updateTimer, false, showcaseview.getParent().getItems(), showcaseview.getParent().getPanel());
                break;
            default:
                break;
        }
    }
}
