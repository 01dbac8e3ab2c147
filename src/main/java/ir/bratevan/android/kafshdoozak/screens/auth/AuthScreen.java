/*
 * Shows the first sign-up choice with three buttons. Yes opens the gender screen in sign-up mode
 * with a new User. Already opens a fresh login screen. No, and the back key, fetch user data
 * behind a timer and then move to the language screen. Pressing yes nudges the gift image along
 * with the button, and a tap or leaving for the gender screen puts it back at its resting
 * position. Only the three buttons sit in the touch container. The back image, label, gift and
 * timer are drawn directly, with the gift and timer on top.
 */
package ir.bratevan.android.kafshdoozak.screens.auth;

import android.util.Log;

import ir.bratevan.android.kafshdoozak.entity.ArtworkCache;
import ir.bratevan.android.kafshdoozak.screen.Screen;
import ir.bratevan.android.kafshdoozak.screens.login.LoginScreen;
import ir.bratevan.android.kafshdoozak.screens.editprofile.mode.RegisterMode;
import ir.bratevan.android.kafshdoozak.screens.signup.gender.GenderScreen;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.BaseScreen;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozak.util.user.User;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.engine.input.ClickCallback;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.core.callback.Callback;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.BitmapSprite;
import ir.bratevan.frameroid.sprite.ImageSprite;
import ir.bratevan.frameroid.sprite.ScrollableContainer;

public class AuthScreen extends BaseScreen implements ClickCallback<BitmapSprite> {
    private static final String TAG = AuthScreen.class.getName();

    /**
     * This is the gift's resting position, kept so that press offsets can be undone.
     */
    private float giftX;
    private float giftY;

    private ArtworkCache assets;
    private BitmapSprite backButton;
    private BitmapSprite giftImage;
    private BitmapSprite label;
    private ImageSprite yesButton;
    private ImageSprite noButton;
    private ImageSprite alreadyButton;
    private ScrollableContainer<BitmapSprite> touchGroup;

    public AuthScreen(AppSession context) {
        super(context);
        this.assets = context.itemDao;
        buildLayout();
    }

    /**
     * The useImageSprite flag decides the sprite class, which the casts in buildLayout depend on.
     * Each sprite is registered in imageLoaders.
     */
    private BitmapSprite createButton(AuthElement button, boolean visible, boolean useImageSprite) {
        CacheKey cacheKey = context.itemDao.getArtwork(button.getResName());
        BitmapSprite sprite = useImageSprite ? new ImageSprite(cacheKey) : new BitmapSprite(cacheKey);
        sprite.setFeedbackEnabled(visible);
        imageLoaders.add(sprite);
        return sprite;
    }

    private void buildLayout() {
        backButton = createButton(AuthElement.BACK, false, false);
        giftImage = createButton(AuthElement.GIFT, false, false);
        label = createButton(AuthElement.LABLE, false, false);

        // The cast holds because passing true makes createButton return an ImageSprite.
        yesButton = (ImageSprite) createButton(AuthElement.YES, true, true);
        noButton = (ImageSprite) createButton(AuthElement.NO, true, true);
        alreadyButton = (ImageSprite) createButton(AuthElement.ALREADY, true, true);
        imageLoaders.add(yesButton);
        imageLoaders.add(noButton);
        imageLoaders.add(alreadyButton);

        giftX = ScaleHelper.toPixels(158);
        giftY = ScaleHelper.toPixels(266);
        giftImage.setPosition(giftX, giftY);

        giftImage.setPosition(ScaleHelper.toPixels(158), ScaleHelper.toPixels(266));
        label.setPosition(ScaleHelper.toPixels(345), ScaleHelper.toPixels(121));

        yesButton.setPosition(ScaleHelper.toPixels(220), ScaleHelper.toPixels(186));
        noButton.setPosition(ScaleHelper.toPixels(390), ScaleHelper.toPixels(448));
        alreadyButton.setPosition(ScaleHelper.toPixels(390), ScaleHelper.toPixels(345));
        // Only these three sprites receive press and tap callbacks. Sprites outside the container
        // are never hit-tested.
        touchGroup = new ScrollableContainer<>();
        touchGroup.addListener(this);
        touchGroup.add(yesButton);
        touchGroup.add(alreadyButton);
        touchGroup.add(noButton);
        drawables.add(touchGroup);
    }

    private void openGenderScreen() {
        // The gift is reset before leaving, so it is at rest if this screen is shown again.
        giftImage.setX(giftX);
        giftImage.setY(giftY);
        GenderScreen next = (GenderScreen) context.registry.get(Screen.GENDER);
        // The registered gender screen is reused if present. Otherwise one is built and
        // registered.
        if (next == null) {
            next = new GenderScreen(context, new User(), RegisterMode.SIGNUP_REGISTER);
            context.registerScreen(next);
        }
        // Mode and user are reset on every visit, including when the screen is reused.
        next.updateMode(RegisterMode.SIGNUP_REGISTER, new User());
        context.context.setLifecycle(next);
    }

    private void openLanguageScreen() {
        // The timer runs from here until the fetch callback finishes it. update and draw pump it
        // meanwhile.
        updateTimer.begin();
        context.fetchUserData(new Callback<TaskResult>() {
            @Override
            public void accept(TaskResult data) {
                updateTimer.finish();
                BaseScreen next = context.registry.get(Screen.LANPG);
                context.context.setLifecycle(next);
            }
        });
    }

    private void openLoginScreen() {
        // A new login screen is made on each visit, replacing any LOGIN entry, and it records this
        // screen as its parent.
        BaseScreen next = new LoginScreen(context);
        context.registry.put(Screen.LOGIN, next);
        next.setParent(this);
        context.context.setLifecycle(next);
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        updateTimer.update();
    }

    @Override
    protected void draw(Canvas2 canvas) {
        backButton.draw(canvas);
        label.draw(canvas);
        touchGroup.draw(canvas);
        giftImage.draw(canvas);
        updateTimer.draw(canvas);
    }

    @Override
    public void onTap(BitmapSprite sprite, boolean focused, float x, float y) {
        Log.i(TAG, "Clicked!");
        if (focused) {
            if (sprite == yesButton) {
                openGenderScreen();
            } else if (sprite == alreadyButton) {
                openLoginScreen();
            } else if (sprite == noButton) {
                openLanguageScreen();
            }
        } else if (sprite == yesButton) {
            giftImage.setX(giftX);
            giftImage.setY(giftY);
        }
    }

    @Override
    public void onPress(BitmapSprite sprite, float x, float y, int dragCount) {
        // The offset is relative to the gift's current spot. Y grows by a quarter of shadowY, and
        // X shrinks by 3/7 of shadowX. For example, shadowX = 14 moves it 6 px left.
        if (sprite == yesButton) {
            // moves the gift along with the pressed yes button
            float giftImageCalc1 = giftImage.getY() + yesButton.getShadowY() / 2 - yesButton.getShadowY() / 4;
            float giftImageCalc2 = giftImage.getX() - yesButton.getShadowX() / 2 + yesButton.getShadowX() / 14;
            giftImage.setY(giftImageCalc1);
            giftImage.setX(giftImageCalc2);
        }
    }

    @Override
    protected void releaseResources() {
    }

    @Override
    public Screen getScreenType() {
        return Screen.AUTH1;
    }

    @Override
    protected void onLoad() {

    }

    @Override
    public void onBackPressed() {
        // The back key takes the same route as the no button.
        openLanguageScreen();
    }
}
