/*
 * Routes taps on the showcase screen's buttons to their actions: opening the gallery or the search
 * screen, going back, or opening an external store page for the app. The listener finds the tapped
 * button by comparing references against the screen's fields, so each button must be the same
 * object held by the screen.
 */
package ir.bratevan.android.kafshdoozak.screens.showcase;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.screens.gallery.GalleryScreen;
import ir.bratevan.android.kafshdoozak.screens.search.SearchScreen;
import ir.bratevan.android.kafshdoozak.util.BaseScreen;
import ir.bratevan.frameroid.engine.input.ClickCallback;
import ir.bratevan.frameroid.engine.input.ItemContainer;

class ButtonClickListener implements ClickCallback<ItemContainer> {

    final ShowCaseScreen screen;

    ButtonClickListener(ShowCaseScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onPress(ItemContainer owner, float x, float y, int pointerId) {
        //not used
    }

    @Override
    public void onTap(ItemContainer owner, boolean inside, float x, float y) {
        // A tap that ends outside the button's bounds does nothing, so dragging off a button
        // cancels it.
        if (!inside) {
            return;
        }
        if (owner == screen.galleryButton) {
            // While the triangle indicator is moving, gallery taps are dropped, not queued for
            // later.
            if (!screen.triangleMoving) {
                // The gallery is registered before it is shown. Unlike search, no
                // parent is set.
                final BaseScreen newScreen = new GalleryScreen(screen.context, DragMode.MOVE_TRIANGLE);
                screen.context.registerScreen(newScreen);
                screen.context.context.setLifecycle(newScreen);
            }
        } else if (owner == screen.backButton) {
            screen.onBackPressed();
        } else if (owner == screen.oldVersionButton) {
            // The view intent is limited to one store package through setPackage. If that activity
            // can't be started, the exception is logged and a plain browser view of the store's
            // site opens instead.
            try {
                Intent i = new Intent("android.intent.action.VIEW");
                i.setData(Uri.parse("bazaar://details?id=ir.bratevan.android.kafshdoozakfinal"));
                i.setPackage("com.farsitel.bazaar");
                screen.context.context.startActivity(i);
            } catch (Exception e) {
                Log.e(ShowCaseScreen.TAG, "error in going to Bazaar for Update", e);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://cafebazaar.ir/"));
                screen.context.context.startActivity(browserIntent);
            }
        } else if (owner == screen.searchButton) {
            final BaseScreen newScreen = new SearchScreen(screen.context);
            // Search gets this showcase as its parent before the lifecycle switches to it.
            newScreen.setParent(screen);
            screen.context.context.setLifecycle(newScreen);
        }
    }
}
