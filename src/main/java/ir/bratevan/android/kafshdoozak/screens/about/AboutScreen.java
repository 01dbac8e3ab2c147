/*
 * Builds and runs the About screen: a static background, a back button, a logotype, scrolling
 * credits and five link images, all in one touch container except the background. Each update
 * handles input first, then scrolls the credits unless a press is down. It then re-stacks the
 * logotype above the credits and the links in a column below them. onLoad centres the links and
 * logotype horizontally. Taps on the back button or the back key return to the settings screen.
 * Taps on three of the links open Telegram, a feedback email or Instagram through IntentHelper.
 */
package ir.bratevan.android.kafshdoozak.screens.about;

import ir.bratevan.android.kafshdoozak.entity.ArtworkCache;
import ir.bratevan.android.kafshdoozak.screen.Screen;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.BaseScreen;
import ir.bratevan.android.kafshdoozak.util.screen.IntentHelper;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.engine.input.ClickCallback;
import ir.bratevan.frameroid.engine.input.ItemContainer;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.BitmapKey;
import ir.bratevan.frameroid.sprite.BitmapSprite;
import ir.bratevan.frameroid.sprite.ImageSprite;
import ir.bratevan.frameroid.sprite.ScrollableContainer;

public class AboutScreen extends BaseScreen implements ClickCallback<ItemContainer> {
    private static final String TAG = AboutScreen.class.getName();
    /**
     * This is the spacing between credit lines. AboutCredits reads it for both line placement and
     * its own height.
     */
    static final float margin = ScaleHelper.toPixels(40);
    private boolean pressed = false;
    private AppSession host;
    private ArtworkCache assets;
    private BitmapKey[] linkButtons;
    private AboutCredits credits;

    private AboutElement[] linkTypes;
    private float[] linkXs;
    private float screenWidth;
    private float[] linkYs;
    private ScrollableContainer<ItemContainer> touchGroup;
    private BitmapSprite backButton;

    private BitmapSprite background;
    private BitmapSprite logotype;

    public AboutScreen(AppSession host) {
        super(host);
        this.host = host;
        this.assets = host.itemDao;
        buildLayout();
    }

    /**
     * Looks up the element's artwork and builds an ImageSprite when image is true, or a plain
     * BitmapSprite otherwise. The visible flag turns press feedback on or off. The sprite is
     * registered in imageLoaders so it loads with the screen.
     */
    private BitmapSprite createButton(AboutElement key, boolean visible, boolean image) {
        CacheKey cacheKey = host.itemDao.getArtwork(key.getResName());
        BitmapSprite sprite = image ? new ImageSprite(cacheKey) : new BitmapSprite(cacheKey);
        sprite.setFeedbackEnabled(visible);
        imageLoaders.add(sprite);
        return sprite;
    }

    private void buildLayout() {
        touchGroup = new ScrollableContainer<>();
        touchGroup.addListener(this);
        // The container is both drawn and polled for input. The background stays outside it and is
        // drawn first in draw.
        drawables.add(touchGroup);

        screenWidth = host.context.getGeometry().getWidth();

        // Order must match the switch in onTap: index 2 is INSTA, 3 EMAIL and 4
        // TELEGRAM. TEAM and LOGO have no action.
        linkTypes = new AboutElement[]{AboutElement.TEAM, AboutElement.LOGO, AboutElement.INSTA, AboutElement.EMAIL, AboutElement.TELEGRAM};
        // These are unscaled starting positions. The x values are replaced in onLoad and the y
        // values on every update, so they only place the links before the first frame.
        linkXs = new float[]{700, 450, 903, 903, 903};
        linkYs = new float[]{175, 159, 48, 48, 48};
        linkButtons = new BitmapKey[linkTypes.length];

        backButton = createButton(AboutElement.BACK, true, true);
        // The background and logotype get no press feedback, and only the back button uses
        // ImageSprite.
        background = createButton(AboutElement.BACKGROUND, false, false);
        logotype = createButton(AboutElement.LOGOTYPE, false, false);
        backButton.setPosition(ScaleHelper.toPixels(12), ScaleHelper.toPixels(508));

        credits = new AboutCredits(host);

        touchGroup.add(backButton);
        touchGroup.add(logotype);

        touchGroup.add(credits);
        for (int i = 0; i < linkTypes.length; i++) {
            CacheKey cacheKey = assets.getArtwork(linkTypes[i].getResName());
            // Positions are scaled here, so the arrays keep design units.
            linkButtons[i] = new BitmapKey(cacheKey, ScaleHelper.toPixels(linkXs[i]), ScaleHelper.toPixels(linkYs[i]));
            imageLoaders.add(linkButtons[i]);
            touchGroup.add(linkButtons[i]);
        }
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        touchGroup.handleEvent(host.context.getSettings());
        // Credits hold still while a press is down, so a moving link can be hit. The
        // onTap method clears the flag.
        if (!pressed) credits.scroll(delta);
        // The logotype rides 330 scaled pixels above the top of the credits as they scroll.
        logotype.setY(credits.getY() - ScaleHelper.toPixels(330));
        for (int i = 0; i < linkButtons.length; i++) {
            // Each link after the first sits 50 scaled pixels below the bottom of the one above
            // it.
            if (i > 0)
                linkYs[i] = linkButtons[i - 1].getHeight() + linkButtons[i - 1].getY() + ScaleHelper.toPixels(50);
            else linkYs[i] = credits.getY() + credits.getHeight() + ScaleHelper.toPixels(50) - ScaleHelper.toPixels(770);
            linkButtons[i].setY(linkYs[i]);
        }
    }

    @Override
    protected void draw(Canvas2 canvas) {
        background.draw(canvas);
        touchGroup.draw(canvas);
    }

    @Override
    public void onPress(ItemContainer element, float x, float y, int dragCount) {
        pressed = true;
    }

    @Override
    public void onTap(ItemContainer sprite, boolean focused, float x, float y) {
        if (focused) {
            if (sprite == backButton) {
                // This goes to the registered settings screen, the same target as onBackPressed.
                BaseScreen screen = host.registry.get(Screen.SETTING);
                host.context.setLifecycle(screen);
            } else {
                for (int i = 0; i < linkButtons.length; i++) {
                    // Every link whose bounds hold the tap point is checked. Indices 0 and 1 match
                    // no case, so tapping TEAM or LOGO does nothing.
                    if (linkButtons[i].contains(x, y)) {
                        switch (i) {
                            case 4:
                                IntentHelper.openUrl("https://telegram.me/joinchat/EXAMPLE-INVITE");
                                break;
                            case 3:
                                IntentHelper.sendFeedbackEmail();
                                break;
                            case 2:
                                IntentHelper.openUrlInPackage("https://www.instagram.com/example_studio/", "com.instagram.android",
                                        "https://www.instagram.com/example_studio/");
                                break;
                        }
                    }
                }
            }
        }
        // The flag is cleared whether or not the tap was focused, so scrolling resumes after any
        // release that reaches onTap.
        pressed = false;
    }

    @Override
    protected void releaseResources() {

    }

    @Override
    protected void onLoad() {
        // Each link is centred from its own width. For example, a 1280 px screen and a 200 px
        // image give x = 540.
        for (BitmapSprite button : linkButtons) button.setX((screenWidth - button.getWidth()) / 2);
        logotype.setX((screenWidth - logotype.getWidth()) / 2);
    }

    @Override
    public Screen getScreenType() {
        return Screen.ABOUT;
    }

    @Override
    public void onBackPressed() {
        // The back key leads to the same settings screen as the on-screen back button.
        BaseScreen screen = host.registry.get(Screen.SETTING);
        host.context.setLifecycle(screen);
    }
}
