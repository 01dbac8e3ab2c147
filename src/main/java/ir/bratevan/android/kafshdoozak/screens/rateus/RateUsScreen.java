/*
 * Rate-us prompt: builds a background and two buttons from artwork looked up by RateUsPart names.
 * The buttons go into a container that reports taps back to this screen, and draw paints the
 * background, then the buttons. A tap inside the yes button switches to the registered main
 * screen, stores 100 in the rate-us counter setting and tries to open the store page. A tap inside
 * the no button switches to a newly built LanpgScreen. Presses and the back key do nothing here.
 */
package ir.bratevan.android.kafshdoozak.screens.rateus;

import android.content.Intent;
import android.net.Uri;

import ir.bratevan.android.kafshdoozak.entity.ArtworkCache;
import ir.bratevan.android.kafshdoozak.screen.Screen;
import ir.bratevan.android.kafshdoozak.screens.lanpg.LanpgScreen;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.BaseScreen;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.engine.input.ClickCallback;
import ir.bratevan.frameroid.engine.input.ItemContainer;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Lifecycle;
import ir.bratevan.frameroid.sprite.BitmapSprite;
import ir.bratevan.frameroid.sprite.ImageSprite;
import ir.bratevan.frameroid.sprite.ScrollableContainer;

public class RateUsScreen extends BaseScreen implements ClickCallback<ItemContainer> {

    private BitmapSprite noButton;
    private BitmapSprite background;
    private BitmapSprite yesButton;
    private ScrollableContainer<ItemContainer> buttonGroup;
    private ArtworkCache screenId;

    public RateUsScreen(AppSession appSession) {
        super(appSession);
        screenId = appSession.itemDao;
        setupButtons();
    }

    /**
     * Every sprite made here is added to imageLoaders. When the last flag is true the sprite is
     * created as an ImageSprite, otherwise as a plain BitmapSprite. The second flag sets press
     * feedback.
     */
    private BitmapSprite createButton(RateUsPart rateUsImage, boolean btnImage, boolean b) {
        CacheKey entry = context.itemDao.getArtwork(rateUsImage.getResourceName());
                BitmapSprite sprite;
        if (!b)
            sprite = new BitmapSprite(entry);
        else
            sprite = new ImageSprite(entry);
        sprite.setFeedbackEnabled(btnImage);
        imageLoaders.add(sprite);

        return sprite;
    }

    private void setupButtons() {
    	background = createButton(RateUsPart.BACKGROUND, false, false);
        yesButton = createButton(RateUsPart.YES_RATE, true, true);
        noButton = createButton(RateUsPart.NO_RATE, true, true);

        // Only the two buttons join the group, so taps are reported for them and not for the
        // background, which draw paints separately.
        buttonGroup = new ScrollableContainer();
        buttonGroup.add(yesButton);
        buttonGroup.add(noButton);

        yesButton.setPosition(ScaleHelper.toPixels(670), ScaleHelper.toPixels(290));
        noButton.setPosition(ScaleHelper.toPixels(696), ScaleHelper.toPixels(399));

        // Registering this screen routes taps to onTap, where the buttons are told apart by
        // reference.
        buttonGroup.addListener(this);

        drawables.add(buttonGroup);
    }

    private void openLanpgScreen() {
        // Builds a new LanpgScreen on each call, while the yes branch takes the instance held in
        // the registry.
        LanpgScreen lanpgScreen = new LanpgScreen(context);
        context.context.setLifecycle(lanpgScreen);

    }

    @Override
    protected void draw(Canvas2 canvas) {
        background.draw(canvas);
        buttonGroup.draw(canvas);
    }

    @Override
    public void onPress(ItemContainer button, float x, float y, int pointer) {

    }

    @Override
    public void onTap(ItemContainer button, boolean inside, float x, float y) {
        // Taps that end outside the button are ignored.
        if (!inside)
            return;

        if (button == yesButton) {
            Lifecycle screen = context.registry.get(Screen.LANPG);
            context.context.setLifecycle(screen);
            // Written before either intent is tried, so the stored value does not depend on
            // whether the store launch succeeds.
            this.context.getSettings().putInt(PrefKey.RATE_US_COUNTER, 100);

            final Intent rateIntent = new Intent(Intent.ACTION_EDIT);
            try {
                // First tried with the store app's own scheme and ACTION_EDIT. The fallback reuses
                // this same Intent object and changes only its action and data.
                rateIntent.setData(Uri.parse("bazaar://details?id=ir.bratevan.android.kafshdoozakfinal"));
                this.context.context.startActivity(rateIntent);
            } catch (Exception e) {
                // Fall back to the store's web page when the store app can't take the intent
                rateIntent.setAction(Intent.ACTION_VIEW);
                rateIntent.setData(Uri.parse("http://cafebazaar.ir/"));
                this.context.context.startActivity(rateIntent);
            }
        } else if (button == noButton) {
            openLanpgScreen();
        }
    }

    @Override
    protected void releaseResources() {

    }

    @Override
    public Screen getScreenType() {
        return Screen.RATE_US;
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onLoad() {
    }
}
