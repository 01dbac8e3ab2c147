/*
 * Handles taps on single showcase cartoon views. A tap counts only when it ends inside a view that
 * is showing its image. The view's handleTap then decides what was hit: the cartoon starts the
 * download-and-play flow in CartoonLoader, and the unverified-user mark opens a guide page in the
 * browser.
 */
package ir.bratevan.android.kafshdoozak.screens.showcase;

import android.content.Intent;
import android.net.Uri;

import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.frameroid.engine.input.ClickCallback;

class SpriteTouchListener implements ClickCallback<ShowcaseView> {

    final ShowCaseScreen screen;

    SpriteTouchListener(ShowCaseScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onPress(ShowcaseView owner, float x, float y, int pointerId) {

    }

    @Override
    public void onTap(ShowcaseView owner, boolean inside, float x, float y) {

        // Taps on views whose image is not shown yet are ignored.
        if (inside && owner.isShowImage()){

            // Any other result from handleTap falls through with no action.
            switch (owner.handleTap(x, y)) {

                case CARTOON:
                    // The showcase's updateTimer serves as the loading indicator and sound is off.
                    // The parent row's items and panel are passed along for the player screen and
                    // for analytics.
                    CartoonLoader.downloadAndUnzipCartoon(owner, screen, screen.updateTimer,
                            false, owner.getParent().getItems(), owner.getParent().getPanel());

                    break;

                case USER_UNVERIFIED:
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app.example/guide-to-make-better-cartoon.html"));
                    screen.context.context.startActivity(browserIntent);
                    // Tracked with a null label and value 0, after the browser activity is
                    // started.
                    screen.context.trackEvent(ScreenLabel.SHOWCASE, EventLabel.USER_UNVERIFIED_SPRITE, null, 0L);
                    break;

            }
        }
    }
}
