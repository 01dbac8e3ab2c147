/*
 * Gender picker used during signup and when editing a profile. It builds six sprites from
 * GenderResource artwork and puts the boy, girl and back buttons in one container that reports
 * taps back to this screen. A tap sets the user's gender, then openNextScreen routes by
 * RegisterMode. In the register modes it goes on to the name screen. In EDIT it sends a server
 * request only when the choice differs from the session's saved user. updateMode swaps mode and
 * user when the screen is reused.
 */
package ir.bratevan.android.kafshdoozak.screens.signup.gender;

import android.util.Log;

import ir.bratevan.android.kafshdoozak.entity.ArtworkCache;
import ir.bratevan.android.kafshdoozak.screen.Screen;
import ir.bratevan.android.kafshdoozak.screens.auth.AuthScreen;
import ir.bratevan.android.kafshdoozak.screens.editprofile.mode.RegisterMode;
import ir.bratevan.android.kafshdoozak.screens.name.input.NameScreen;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.BaseScreen;
import ir.bratevan.android.kafshdoozak.util.analytic.ActionLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.UserRequest;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozak.util.network.UserEditRequester;
import ir.bratevan.android.kafshdoozak.util.user.User;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.engine.input.ClickCallback;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.core.callback.Callback;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.sprite.BitmapSprite;
import ir.bratevan.frameroid.sprite.ImageSprite;
import ir.bratevan.frameroid.sprite.ScrollableContainer;

public class GenderScreen extends
    BaseScreen implements
    ClickCallback<BitmapSprite> {

    private final static String TAG = GenderScreen.class.getName();


    private BitmapSprite        background;
    private BitmapSprite        label;
    private BitmapSprite        boyButton;
    private BitmapSprite        girlButton;
    private BitmapSprite        progressBar;
    private BitmapSprite        backButton;
    private ArtworkCache        itemDao;

    private final Renderer      renderer;
    private RegisterMode               mode;

    /**
     * Holds only the tappable sprites and is drawn on the renderer's canvas rather than the one
     * passed to draw.
     */
    private ScrollableContainer<BitmapSprite> buttonGroup;

    /**
     * User being edited; onTap writes the gender here before navigating, and the EDIT path
     * compares it with the session's saved user.
     */
    User user;

    public GenderScreen(AppSession context, User user, RegisterMode mode) {
	super(context);
	this.itemDao = context.itemDao;
	this.renderer = context.context;
	this.mode = mode;
	this.user = user;
	buildLayout();
    }

    /**
     * Looks up cached artwork by resource name and picks ImageSprite when transparency is wanted,
     * BitmapSprite otherwise. Every sprite is also added to imageLoaders.
     */
    private BitmapSprite createSprite(GenderResource artwork,
	    boolean isFeedbackEnabled, boolean isTransparencyEnabled) {
	CacheKey key = context.itemDao.getArtwork(artwork.getResourceName());
	BitmapSprite sprite;
	if (!isTransparencyEnabled)
	    sprite = new BitmapSprite(key);
	else
	    sprite = new ImageSprite(key);
	sprite.setFeedbackEnabled(isFeedbackEnabled);
	imageLoaders.add(sprite);
	return sprite;
    }

    private void buildLayout() {
	  background = createSprite(GenderResource.BACKGROUND, false, false);
	    label = createSprite(GenderResource.LABLE, false, false);
	    boyButton = createSprite(GenderResource.BOY, true, true);
	    girlButton = createSprite(GenderResource.GIRL, true, true);
	    progressBar = createSprite(GenderResource.PROGRESS, false, false);
	    backButton = createSprite(GenderResource.BACK, true, true);

	    // Coordinates are design units scaled by ScaleHelper; the background keeps its default
	    // position.
	    boyButton.setPosition(ScaleHelper.toPixels(257), ScaleHelper.toPixels(233));
	    girlButton.setPosition(ScaleHelper.toPixels(510), ScaleHelper.toPixels(233));
	    label.setPosition(ScaleHelper.toPixels(392), ScaleHelper.toPixels(162));
	    progressBar.setPosition(ScaleHelper.toPixels(415), ScaleHelper.toPixels(527));
	    backButton.setPosition(ScaleHelper.toPixels(13), ScaleHelper.toPixels(506));

	    // Only the three buttons join the group, so only they reach onTap; background, label and
	    // progress bar are drawn directly.
	    buttonGroup = new ScrollableContainer<BitmapSprite>();
	    buttonGroup.addListener(this);
	    buttonGroup.add(boyButton);
	    buttonGroup.add(girlButton);
	    buttonGroup.add(backButton);
	    drawables.add(buttonGroup);
	    context.trackAppView(ActionLabel.GENDER);
    }

    private void openNextScreen() {
	switch (mode) {
	case EDIT:
	    // An unchanged gender sends no request and returns straight to the edit-profile screen.
	    if (user.isMale() == context.getUserInfo().isMale()) {
		context.context.setLifecycle(context.registry.get(ir.bratevan.android.kafshdoozak.screen.Screen.EDIT_USER));
	    } else {
		// The timer starts before the request and is finished first in the callback; update and
		// draw drive it in the meantime.
		updateTimer.begin();
		UserRequest request = new UserRequest(user);
		UserEditRequester requesterEdit = new UserEditRequester();
		requesterEdit.editUser(request, new Callback<TaskResult>() {

		    @Override
		    public void accept(TaskResult result) {
			updateTimer.finish();
			switch (result.getStatus()) {
			case SUCCESS:
			    // On success the session user takes the new value and is reloaded and saved to
			    // file before the edit-profile screen is shown.
			    AppSession.getInstance().getUserInfo()
					.setMale(user.isMale());
			    AppSession.getInstance().reloadUserInfo();
			    AppSession.getInstance().saveUserToFile();
			    BaseScreen parentScreen = context.registry
					.get(ir.bratevan.android.kafshdoozak.screen.Screen.EDIT_USER);
			    context.context.setLifecycle(parentScreen);
			    context.trackEvent(ScreenLabel.EDIT_PROFILE,
					EventLabel.EP_EDIT, "Gender", (long) 0);
			    break;
			default:
			    // Flips the flag back. onTap set it to differ from the saved value, so this
			    // restores the saved value.
			    user.setMale(!user.isMale());
			    showNotice(
					context.context.getString(R.string.error_connection_server),
					(long) 3000);
			}
		    }
		});
	    }
	    break;
	case BASIC_REGISTER:
	case SIGNUP_REGISTER:
	    // The label depends on the mode: for example, BASIC_REGISTER with a girl tap logs
	    // NO_EMAIL_SIGN_UP, GENDER, "female".
	    context.trackEvent(mode == RegisterMode.BASIC_REGISTER ? ScreenLabel.NO_EMAIL_SIGN_UP
		    : ScreenLabel.SIGN_UP, EventLabel.GENDER,
		    user.isMale() ? "male" : "female", (long) 0);
	    // Reuses the registered name screen or creates and registers one; setMode passes the
	    // current mode and user in either case.
	    NameScreen next = (NameScreen) context.registry
		    .get(ir.bratevan.android.kafshdoozak.screen.Screen.NAME);
	    if (next == null) {
		next = new NameScreen(context, user, mode);
		context.registerScreen(next);
	    }
	    next.setMode(mode, user);
	    context.context.setLifecycle(next);
	    // Records the name screen as parent, which isNameScreenNext reads to skip the "no" event
	    // on a later back press.
	    setParent(next);
	    break;
	default:
	    // Modes other than EDIT, BASIC_REGISTER and SIGNUP_REGISTER only log and stay on this
	    // screen.
	    Log.e(TAG, "not defined state in this screen");
	}
    }

    /**
     * True when no parent is set or the parent is not the registered NAME screen, that is, before
     * openNextScreen has moved on to the name screen.
     */
    private boolean isNameScreenNext() {
	BaseScreen parent = getParent();
	return (parent == null)
		|| (parent != context.registry
			.get(ir.bratevan.android.kafshdoozak.screen.Screen.NAME));
    }

    @Override
    public void update(float delta) {
	super.update(delta);
	// Advances the wait timer each frame so the EDIT request's indicator keeps running.
	updateTimer.update();
    }

    public void updateMode(RegisterMode mode, User user) {
	this.mode = mode;
	this.user = user;
	// The progress bar is shown only in SIGNUP_REGISTER, and only this method sets it, not the
	// constructor.
	progressBar.setVisible(mode == RegisterMode.SIGNUP_REGISTER);
    }

    @Override
    protected void draw(Canvas2 canvas) {
	// Background first and timer last, so the timer overlays everything else.
	background.draw(canvas);
	progressBar.draw(canvas);
	label.draw(canvas);
	buttonGroup.draw(renderer.getCanvas());
	updateTimer.draw(canvas);
    }

    @Override
    public void onPress(final BitmapSprite sprite, float localX,
	    float localY, int pointer) {

    }

    @Override
    public void onTap(final BitmapSprite sprite, boolean inside, float localX,
	    float localY) {
	// Taps released outside the sprite are ignored.
	if (inside) {
	    if (sprite == boyButton) {
		// The gender is set before openNextScreen because it reads user.isMale for the comparison
		// and the event label.
		this.user.setMale(true);
		openNextScreen();
	    } else if (sprite == girlButton) {
		this.user.setMale(false);
		openNextScreen();
	    } else if (sprite == backButton) {
		// The back button uses the same navigation as onBackPressed().
		onBackPressed();
	    }
	}
    }

    @Override
    protected void onLoad() {

    }

    @Override
    protected void releaseResources() {

    }

    @Override
    public Screen getScreenType() {
	return Screen.GENDER;
    }

    @Override
    public void onBackPressed() {
	// EDIT returns to edit-profile, BASIC_REGISTER to the cartoon selection screen, and
	// SIGNUP_REGISTER to the first auth screen.
	switch (mode) {
	case EDIT:
	    context.context.setLifecycle(context.registry
		    .get(Screen.EDIT_USER));
	    break;
	case BASIC_REGISTER:

	    // Logs "no" only when the user had not yet passed this screen to the name screen.
	    if (isNameScreenNext()) {
		context.trackEvent(ScreenLabel.NO_EMAIL_SIGN_UP,
			EventLabel.GENDER, "no", 0);
	    }
	    BaseScreen screen = context.registry
		    .get(ir.bratevan.android.kafshdoozak.screen.Screen.EVENT_SELECT_CARTOON);
	    context.context.setLifecycle(screen);
	    break;
	case SIGNUP_REGISTER:
	    if (isNameScreenNext()) {
		context.trackEvent(ScreenLabel.SIGN_UP, EventLabel.GENDER,
			"no", 0);
	    }
	    BaseScreen signup1 = context.registry
		    .get(ir.bratevan.android.kafshdoozak.screen.Screen.AUTH1);
	    // The auth screen is created lazily and put straight into the registry, not through
	    // registerScreen.
	    if (signup1 == null) {
		signup1 = new AuthScreen(context);
		context.registry.put(ir.bratevan.android.kafshdoozak.screen.Screen.AUTH1, signup1);
	    }
	    context.context.setLifecycle(signup1);
	    break;
	default:
	    Log.e(TAG, "not defined state in this screen");
	}
    }



}
