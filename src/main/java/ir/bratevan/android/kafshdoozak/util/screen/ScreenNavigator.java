/*
 * A Screen that forwards each call to the screen set most recently and remembers the one before
 * it. Calling layout, draw, applyVisibility or update before any setScreen throws
 * NullPointerException, since currentScreen starts null.
 */
package ir.bratevan.android.kafshdoozak.util.screen;

import ir.bratevan.frameroid.render.Canvas2;

public class ScreenNavigator implements Screen {

    private Screen currentScreen;
    private Screen previousScreen;
    private ScreenTransitionListener listener;

    @Override
    public void layout() {
        currentScreen.layout();
    }

    /**
     * Swaps first so that layout and applyVisibility act on the new screen, then tells the
     * listener; a null screen fails in layout before the listener is reached.
     */
    public void setScreen(Screen screen) {
        this.previousScreen = currentScreen;
        this.currentScreen = screen;
        layout();
        applyVisibility();
        if (listener != null) {
            listener.onTransition(previousScreen, screen);
        }
    }

    public void setListener(ScreenTransitionListener listener) {
        this.listener = listener;
    }

    @Override
    public void draw(Canvas2 canvas) {
        currentScreen.draw(canvas);
    }

    @Override
    public void applyVisibility() {
        currentScreen.applyVisibility();
    }

    @Override
    public void update() {
        currentScreen.update();
    }

    public Screen getCurrentScreen() {
        return currentScreen;
    }

    public Screen getPreviousScreen() {
        return previousScreen;
    }
}
