/*
 * Builds one full-screen notice whose content and behaviour come from the NotifyScreenType given
 * to the constructor. The constructor stores the type and then runs init. init calls setupByType
 * to create the background and buttons, copies and styles the title paint, attaches a single click
 * listener to the button container, and records an app view. Every sprite made by createSprite is
 * added to imageLoaders so the base screen loads it. draw, the click handler and onBackPressed
 * each switch on the same type, so they decide what is shown, where a tap on lets-go leads, and
 * where back goes.
 */
package ir.bratevan.android.kafshdoozak.screens.notify;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.screen.Screen;
import ir.bratevan.android.kafshdoozak.screens.auth.AuthScreen;
import ir.bratevan.android.kafshdoozak.screens.lanpg.LanpgScreen;
import ir.bratevan.android.kafshdoozak.screens.login.LoginScreen;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.BaseScreen;
import ir.bratevan.android.kafshdoozak.util.analytic.ActionLabel;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.engine.input.ClickCallback;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Lifecycle;
import ir.bratevan.frameroid.sprite.BitmapSprite;
import ir.bratevan.frameroid.sprite.ImageSprite;
import ir.bratevan.frameroid.sprite.ScrollableContainer;

/**
 * One screen for several notices. Layout, drawing, button actions and back navigation all switch
 * on type, so each new type needs a case in setupByType.
 */
public class NotifyScreen extends BaseScreen {

    /**
     * Log tag for the store-launch failure in the click handler.
     */
    static final String TAG = NotifyScreen.class.getName();

    /**
     * Holds letsGoButton for every type, and notNowButton only for UPDATE_APP. Clicks are heard on
     * this container, not on each sprite.
     */
    private ScrollableContainer<BitmapSprite> buttons;
    private BitmapSprite background;
    private String title;
    BitmapSprite letsGoButton;
    /**
     * Stays null unless the type is UPDATE_APP, so the notNow branch in onTap can only match for
     * that type.
     */
    BitmapSprite notNowButton;
    private Paint titlePaint;

    /**
     * Read by setupByType, draw, onTap and onBackPressed, so it must be set before init runs.
     */
    NotifyScreenType type;

    public NotifyScreen(AppSession appSession, NotifyScreenType notifyType) {
        super(appSession);
        if (notifyType == NotifyScreenType.UPDATE_APP)
            appSession.isEnabled = true;
        // Assigned before init because setupByType switches on it; switching on a null type would
        // throw NullPointerException.
        this.type = notifyType;
        init();
    }


    /**
     * Builds the sprite from the cached artwork for the enum's key. important picks ImageSprite,
     * otherwise a plain BitmapSprite is used. actionable turns press feedback on. Every caller
     * passes either true, true for buttons or false, false for backgrounds.
     */
    private BitmapSprite createSprite(NotifyImage key, boolean actionable, boolean important) {
        BitmapSprite sprite;
        CacheKey cacheKey = context.itemDao.getArtwork(key.getKey());
        if (!important)
            sprite = new BitmapSprite(cacheKey);
        else
            sprite = new ImageSprite(cacheKey);
        sprite.setFeedbackEnabled(actionable);
        // Registering here lets the base screen load the bitmap together with the rest of the
        // screen.
        imageLoaders.add(sprite);
        return sprite;
    }

    private void init() {
        // Created before setupByType because the UPDATE_APP case adds notNowButton to it there. As
        // a result, notNowButton goes into the container ahead of letsGoButton.
        buttons = new ScrollableContainer<>();
        setupByType();
        titlePaint = context.fileStore.getTitlePaint();
        // Copies the shared paint from fileStore so that the colour and size changes below stay
        // local to this screen.
        titlePaint = new Paint(titlePaint);
        titlePaint.setColor(0xffffffff);
        // The 45 is in design units, which ScaleHelper turns into pixels for the current display.
        titlePaint.setTextSize(ScaleHelper.toPixels(45));
        buttons.add(letsGoButton);
        addListeners();
        drawables.add(buttons);

        imageLoaders.add(background);

        context.trackAppView(ActionLabel.NOTIFY);
    }

    /**
     * Every case sets background and letsGoButton. Only RETRIEVE_EMAIL and UPDATE_APP set title,
     * and these are the two cases in draw that render it.
     */
    private void setupByType() {
        switch (type) {
            case SIGNUP_CHECK_MAIL:

                background = createSprite(NotifyImage.SIGN_UP_CHECK_MAIL_BACKGROUND, false, false);


                letsGoButton = createSprite(NotifyImage.LETS_GO, true, true);
                // Positions are design units scaled to pixels. Each type uses its own spot to
                // match its background art.
                letsGoButton.setPosition(ScaleHelper.toPixels(413),ScaleHelper.toPixels(514) );
                break;
            case RETRIEVE_EMAIL:
                //title
                title = context.context.getApplicationContext().getString(R.string.retrieve_email);

                background = createSprite(NotifyImage.RETRIEVE_EMAIL_BACKGROUND, false, false);

                letsGoButton = createSprite(NotifyImage.LETS_GO, true, true);

                letsGoButton.setPosition(ScaleHelper.toPixels(413),ScaleHelper.toPixels(320) );
                break;
            case UPDATE_APP:

                //title
                title = context.context.getApplicationContext().getString(R.string.update_app);

                background = createSprite(NotifyImage.UPDATE_APP_BACKGROUND, false, false);

                letsGoButton = createSprite(NotifyImage.LETS_GO, true, true);
                notNowButton = createSprite(NotifyImage.NOT_NOW, true, true);

                // Only this type gets a second button; letsGoButton is added later by init.
                buttons.add(notNowButton);

                letsGoButton.setPosition(ScaleHelper.toPixels(390),ScaleHelper.toPixels(320) );
                notNowButton.setPosition(ScaleHelper.toPixels(420),ScaleHelper.toPixels(420) );
                break;

            case PURCHASED_INVITE_SIGNUP:

                background = createSprite(NotifyImage.PURCHASED_INVITE_SIGNUP, false, false);

                letsGoButton = createSprite(NotifyImage.LETS_GO, true, true);

                letsGoButton.setPosition(ScaleHelper.toPixels(405),ScaleHelper.toPixels(507) );
                break;


        }


    }

    private void addListeners() {

        // One callback serves both buttons and tells them apart by reference equality with the
        // target sprite.
        ClickCallback onButtonClick = new ClickCallback<BitmapSprite>() {
            @Override
            public void onPress(BitmapSprite target, float x, float y, int pointer) {

            }

            @Override
            public void onTap(BitmapSprite target, boolean inside, float x, float y) {
                // Act only on a release inside the button.
                if (inside) {
                    if (target == letsGoButton) {
                        // Where lets-go leads depends on type. RETRIEVE_EMAIL opens login,
                        // UPDATE_APP opens the store, PURCHASED_INVITE_SIGNUP opens auth, and the
                        // remaining type, SIGNUP_CHECK_MAIL, opens the lanpg screen.
                        if (type == NotifyScreenType.RETRIEVE_EMAIL) {
                            // Reuses the registered login screen, or creates and registers one so
                            // later visits get the same instance.
                            BaseScreen attribute = context.registry.get(Screen.LOGIN);
                            if (attribute == null) {
                                attribute = new LoginScreen(context);
                                context.registry.put(Screen.LOGIN, attribute);
                            }
                            context.context.setLifecycle(attribute);

                        } else if (type == NotifyScreenType.UPDATE_APP) {
                            try {
                                // Targets the Bazaar app directly with setPackage. If that app is
                                // missing, startActivity throws ActivityNotFoundException, which
                                // the catch below handles.
                                Intent intent = new Intent("android.intent.action.VIEW");
                                intent.setData(Uri.parse("bazaar://details?id=ir.bratevan.android.kafshdoozakfinal"));
                                intent.setPackage("com.farsitel.bazaar");
                                context.context.startActivity(intent);
                            } catch (Exception e) {
                                // Bazaar app not available: open the store website instead
                                Log.e(TAG, "error in going to Bazaar for Update", e);
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://cafebazaar.ir/"));
                                context.context.startActivity(intent);
                            }
                        } else if (type == NotifyScreenType.PURCHASED_INVITE_SIGNUP) {
                            BaseScreen attribute = context.registry.get(Screen.AUTH1);
                            if (attribute == null) {
                                attribute = new AuthScreen(context);
                                context.registry.put(Screen.AUTH1, attribute);
                            }
                            context.context.setLifecycle(attribute);

                        } else
                            openLanpgScreen();
                    } else if (target == notNowButton) {
                        // Returns to the screen this one was opened from.
                        context.context.setLifecycle(getParent());
                    }
                }

            }
        };


        buttons.addListener(onButtonClick);
    }


    /**
     * Unlike the login and auth lookups, a newly created LanpgScreen is not put into the registry,
     * so each call made without a registered instance builds a fresh one.
     */
    final void openLanpgScreen() {
        Screen lanpg = Screen.LANPG;
        Lifecycle attribute = context.registry.get(lanpg);
        if (attribute == null) {
            attribute = new LanpgScreen(context);
        }
        context.context.setLifecycle(attribute);
    }

    @Override
    protected void onLoad() {

    }

    /**
     * Draws in layers: background first, then any dim overlay and title, then the buttons on top,
     * so the buttons are never hidden.
     */
    @Override
    protected void draw(Canvas2 canvas) {


        switch (type){
            case RETRIEVE_EMAIL:
                background.draw(canvas);
                // Black at alpha 150 of 255, about 59 percent, dims the background under the title
                // for RETRIEVE_EMAIL only.
                canvas.drawARGB(150, 0, 0, 0);
                canvas.drawText(title, ScaleHelper.toPixels(490), ScaleHelper.toPixels(220), titlePaint);
                buttons.draw(canvas);

                break;
            case UPDATE_APP:
                background.draw(canvas);
                canvas.drawText(title, ScaleHelper.toPixels(490), ScaleHelper.toPixels(220), titlePaint);
                buttons.draw(canvas);

                break;
            // Covers SIGNUP_CHECK_MAIL and PURCHASED_INVITE_SIGNUP, which have no title.
            default:

                background.draw(canvas);


                buttons.draw(canvas);

        }

    }


    @Override
    protected void releaseResources() {

    }

    @Override
    public ir.bratevan.android.kafshdoozak.screen.Screen getScreenType() {
        return ir.bratevan.android.kafshdoozak.screen.Screen.NOTIFY;
    }

    /**
     * Back goes to login for RETRIEVE_EMAIL, reusing or registering it. SIGNUP_CHECK_MAIL goes to
     * lanpg, which is created but not registered. UPDATE_APP returns to the parent.
     * PURCHASED_INVITE_SIGNUP goes to whatever the registry holds for CHEST, without creating one.
     */
    @Override
    public void onBackPressed() {
        BaseScreen attribute;

        switch (type){
            case RETRIEVE_EMAIL:
            attribute = context.registry.get(Screen.LOGIN);
            if (attribute == null){
                attribute = new LoginScreen(context);
                context.registry.put(Screen.LOGIN,attribute);
            }
            context.context.setLifecycle(attribute);
            break;
            case SIGNUP_CHECK_MAIL:
                attribute = context.registry.get(Screen.LANPG);
                if (attribute == null)
                    attribute = new LanpgScreen(context);
                context.context.setLifecycle(attribute);
                break;
            case UPDATE_APP:
                context.context.setLifecycle(getParent());
            break;

            case PURCHASED_INVITE_SIGNUP:
                attribute = context.registry.get(Screen.CHEST);
                context.context.setLifecycle(attribute);
                break;
            default:
                break;
        }




    }
}
