/*
 * Drives the name step of sign-up and the name field of profile editing, using sprites plus an
 * on-screen keyboard whose buffer holds the typed text. onLoad must run before each showing: it
 * clears or prefills the buffer, opens the keyboard and loads the boy or girl picture that draw
 * shows. Taps reach onTap through the sprite container, and the keyboard calls onDone and
 * onLayoutChanged. In register modes a non-blank name is stored in the User and control passes to
 * a BirthdayScreen. In EDIT mode a changed name is sent to the server, and the session copy is
 * updated only after a SUCCESS reply.
 */
package ir.bratevan.android.kafshdoozak.screens.name.input;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.entity.ArtworkCache;
import ir.bratevan.android.kafshdoozak.screen.Screen;
import ir.bratevan.android.kafshdoozak.screens.birthday.BirthdayScreen;
import ir.bratevan.android.kafshdoozak.screens.editprofile.mode.RegisterMode;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.BaseScreen;
import ir.bratevan.android.kafshdoozak.util.analytic.ActionLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.android.kafshdoozak.util.keyboard.KeyboardSet;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.UserRequest;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozak.util.network.UserEditRequester;
import ir.bratevan.android.kafshdoozak.util.screen.StringHelper;
import ir.bratevan.android.kafshdoozak.util.sprite.FontType;
import ir.bratevan.android.kafshdoozak.util.user.User;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.Spinner;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.engine.input.ClickCallback;
import ir.bratevan.frameroid.engine.input.ItemContainer;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.core.callback.Callback;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.BitmapKey;
import ir.bratevan.frameroid.sprite.BitmapSprite;
import ir.bratevan.frameroid.sprite.DashedBorder;
import ir.bratevan.frameroid.sprite.DashedBorderBuilder;
import ir.bratevan.frameroid.sprite.ImageSprite;
import ir.bratevan.frameroid.sprite.ScrollableContainer;
import ir.bratevan.frameroid.sprite.SlideMessage;
import ir.bratevan.frameroid.ui.keyboard.KeyboardLayout;
import ir.bratevan.frameroid.ui.keyboard.KeyboardListener;

public class NameScreen extends BaseScreen implements ClickCallback<ItemContainer>, KeyboardListener{
	private static final String TAG = NameScreen.class.getName();
	private Spinner nameTextBox;
	private KeyboardSet nameInput;
	private SlideMessage errorNotice;
	private BitmapSprite hintImage, backgroundImage;
	private ScrollableContainer<ItemContainer> elements;
	private Paint textPaint;
	private ImageSprite backButton,doneButton;
	private BitmapSprite progressImage;
	private BitmapKey genderPicture;
	private CacheKey genderElement;
	private ArtworkCache loader;
	private DashedBorder overlay;
	private RegisterMode mode;
	/**
	 * Package-private. originalName is set only by prefillName in EDIT mode and is used to restore
	 * user's name when the server edit fails.
	 */
	User user;
	String originalName;
	

	public NameScreen(AppSession ctx, User user, RegisterMode state) {
		super(ctx);
		this.user = user;
		this.mode = state;
		this.loader = ctx.itemDao;
		initViews();
	}
	
	/**
	 * Opening does nothing while the keyboard is already visible. Closing always runs. The
	 * progress image appears only when the form is closed in SIGNUP_REGISTER mode.
	 */
	private void setFormEnabled(boolean enabled) {
		if(enabled) {
			if(!nameInput.isVisible()) {
				nameInput.setActive(true);
				nameTextBox.setSpinning(true);
				doneButton.setVisible(false);
				backButton.setVisible(false);	
			}
		} else {
			nameInput.setActive(false);
			nameTextBox.setSpinning(false);
			doneButton.setVisible(true);
			backButton.setVisible(true);
		}
		progressImage.setVisible(enabled?false:mode == RegisterMode.SIGNUP_REGISTER);
	}
	
	private void initViews() {
		textPaint = context.fileStore.getTitlePaint();
		// new Paint(Paint) makes a separate copy, so the size set here and the typeface changes in
		// onLayoutChanged leave the shared title paint from fileStore untouched.
		textPaint = new Paint(textPaint);
		textPaint.setTextSize(ScaleHelper.toPixels(30));
		Paint topPaint = context.fileStore.getTitlePaint();
		topPaint = new Paint(topPaint);
		topPaint.setTextSize(ScaleHelper.toPixels(30));
		topPaint.setColor(0xFFBF1E2E);
		
		String notice = context.context.getApplicationContext().getString(R.string.empty_name);

		backgroundImage = new BitmapSprite(NameScreenElement.BACKGOUND.load(loader));
		doneButton = new ImageSprite(NameScreenElement.DONE.load(loader));
		hintImage = new BitmapSprite(NameScreenElement.HINT.load(loader));
		progressImage = new BitmapSprite(NameScreenElement.PROGRESS.load(loader));
		backButton = new ImageSprite(NameScreenElement.BACK.load(loader));
		nameTextBox = new Spinner(NameScreenElement.TEXTBOX.load(loader));
		// full-screen area that closes the keyboard when tapped
		overlay = new DashedBorderBuilder()
			.setVisible(false)
			.setScale(1000, 600)
			.setPosition(0, 0)
			.build();
		errorNotice = new SlideMessage(loader.getArtwork(NameScreenElement.NOTIF_BOX.getResourceName()), notice, topPaint);
		// Doubles the slide speed of the empty-name notice.
		errorNotice.setSpeed(errorNotice.getSpeed() * 2);
		
		nameTextBox.setPosition(ScaleHelper.toPixels(218), ScaleHelper.toPixels(185));
		doneButton.setPosition(ScaleHelper.toPixels(446), ScaleHelper.toPixels(320));
		hintImage.setPosition(ScaleHelper.toPixels(435), ScaleHelper.toPixels(218));
		progressImage.setPosition(ScaleHelper.toPixels(428), ScaleHelper.toPixels(527));
		backButton.setPosition(ScaleHelper.toPixels(13), ScaleHelper.toPixels(506));
		
		// The container reports taps on its members to onTap, which compares the element by
		// reference with these fields. The overlay is registered here too, so a tap on it closes
		// the keyboard.
		elements = new ScrollableContainer<ItemContainer>();
		elements.addListener(this);
		elements.add(errorNotice);
		elements.add(doneButton);
		elements.add(nameTextBox);
		elements.add(hintImage);
		elements.add(backButton);
		elements.add(overlay);
		
		
		
		nameInput = new KeyboardSet(context);
		nameInput.setListener(this);
		// Caps typed input at 26 characters.
		nameInput.setMaxLength(26);
		
		drawables.add(nameInput);
		drawables.add(elements);
		
		
		imageLoaders.add(backgroundImage);
		imageLoaders.add(nameTextBox);
		imageLoaders.add(hintImage);
		imageLoaders.add(progressImage);
		imageLoaders.add(backButton);
		imageLoaders.add(errorNotice);
		imageLoaders.add(doneButton);
		
		context.trackAppView(ActionLabel.NAME);
	}
	
	/**
	 * A new empty buffer is set on every load, so text typed on an earlier visit never carries
	 * over. EDIT also starts from the current name and keeps a copy for rollback.
	 */
	private void prefillName() {
		switch(mode) {
		case EDIT:
			this.nameInput.setBuffer(new StringBuffer());
			nameInput.getBuffer().insert(0, user.getName());
			this.originalName = user.getName();
			break;
		default:
			this.nameInput.setBuffer(new StringBuffer());
			break;
		}
	}
	
	/**
	 * Leaves without saving. Register modes go to the gender screen and EDIT goes to the edit-user
	 * screen. The back button and onBackPressed both call this.
	 */
	final void proceed() {
		switch(mode) {
		case BASIC_REGISTER:
		case SIGNUP_REGISTER:
			BaseScreen next = context.registry.get(Screen.GENDER);
			context.context.setLifecycle(next);
			
			// The "no" event is tracked only while this screen's parent is not the registered
			// birthday screen, meaning the user leaves without the submit path having set that
			// parent.
			if(isBirthdayNotSet()) {
				context.trackEvent(mode == RegisterMode.BASIC_REGISTER ? 
						ScreenLabel.NO_EMAIL_SIGN_UP : ScreenLabel.SIGN_UP, EventLabel.NAME, "no", 0);
			}
			break;
		case EDIT:
			context.context.setLifecycle(context.registry.get(Screen.EDIT_USER));
			break;
		default:
			Log.e(TAG, "not defined state in this screen");
		}
	}

	/**
	 * True when there is no parent, or the parent is not the BIRTHDAY screen in the registry.
	 * Within this class, only submitName sets the parent, and only when it creates the birthday
	 * screen.
	 */
	private boolean isBirthdayNotSet() {
		BaseScreen parent = getParent();
		return parent == null || parent != context.registry.get(Screen.BIRTHDAY);
	}
	
	private void submitName() {
		// Uses the trimmed text, so a buffer of only spaces counts as blank and just shows the
		// error notice.
		if(StringHelper.isNotBlank(getEnteredName())) {
			switch(mode) {
			case BASIC_REGISTER:
			case SIGNUP_REGISTER:
				user.setName(getEnteredName());
				// Reuses the registered birthday screen. It is created, registered and made this
				// screen's parent only the first time, and setup then passes the current mode and
				// user either way.
				BirthdayScreen birthday = (BirthdayScreen)context.registry.get(Screen.BIRTHDAY);
				if(birthday == null){
					birthday = new BirthdayScreen(context, user, mode);
					context.registerScreen(birthday);
					setParent(birthday);
				}		
				context.trackEvent(mode == RegisterMode.BASIC_REGISTER ? 
						ScreenLabel.NO_EMAIL_SIGN_UP : ScreenLabel.SIGN_UP, EventLabel.NAME, "yes", 0);
				user.setName(getEnteredName());
				birthday.setup(mode, user);
				context.context.setLifecycle(birthday);
				
				break;
			case EDIT:
				// An unchanged name skips the network request and goes straight back to the
				// edit-user screen.
				if(!getEnteredName().equals(user.getName())) {
					// The new name is written before the request is built so the request carries
					// it. The failure branch puts originalName back.
					user.setName(getEnteredName());
					// Started before the request and finished first thing in the callback,
					// whatever the status.
					updateTimer.begin();
					UserRequest req = new UserRequest(user);
					(new UserEditRequester()).editUser(req, new Callback<TaskResult>() {
						
						@Override
						public void accept(TaskResult value) {
							updateTimer.finish();
							switch(value.getStatus()) {
							case SUCCESS:
								// The session's user info gets the new name, is reloaded and saved
								// to file before proceed returns to EDIT_USER.
								AppSession.getInstance().getUserInfo().setName(user.getName());
								AppSession.getInstance().reloadUserInfo();
								AppSession.getInstance().saveUserToFile();
								proceed();
								context.trackEvent(
										ScreenLabel.EDIT_PROFILE, EventLabel.EP_EDIT, "Name", 0);
								break;
							default:
								// Any status other than SUCCESS rolls the name back and shows the
								// connection-error text with 3000L as the duration.
								user.setName(originalName);
								showNotice(context.context.getString(R.string.error_connection_server),
										3000L);
								break;
							}
					}});
					
				} else {
					
					context.context.setLifecycle(context.registry.get(Screen.EDIT_USER));
				}
				break;
			default:
				Log.e(TAG, "not defined state in this screen");
			}
		} else {
			errorNotice.setVisible(true);
		}
	}
	
	/**
	 * Leading and trailing spaces are removed, for example "  ab  " becomes "ab".
	 */
	private String getEnteredName() {
		return nameInput.getBuffer().toString().trim();
	}

	@Override
	public void update(float delta) {
		super.update(delta);
		// Advances updateTimer every frame alongside the base update.
		updateTimer.update();
	}
	
	/**
	 * Uses the same progress-image rule as closing the form: shown only for SIGNUP_REGISTER while
	 * the keyboard is hidden.
	 */
	public void setMode(RegisterMode state, User user) {
		this.mode = state;
		this.user = user;
		progressImage.setVisible(state == RegisterMode.SIGNUP_REGISTER && !nameInput.isVisible());
	}
	
	@Override
	protected void draw(Canvas2 gc) {
		// Sprites are drawn back to front, with the gender picture skipped until onLoad has loaded
		// it.
		backgroundImage.draw(gc);
		nameTextBox.draw(gc);
		doneButton.draw(gc);
		backButton.draw(gc);
		hintImage.draw(gc);
		progressImage.draw(gc);
		if(genderPicture != null) {
			genderPicture.draw(gc);
		}
		errorNotice.draw(gc);
		
		float x = ScaleHelper.toPixels(500);
		float y = ScaleHelper.toPixels(238);

		// The keyboard is drawn before the typed text, and the text is drawn at scaled (500, 238)
		// with textPaint, whose typeface follows the keyboard layout.
		nameInput.draw(gc);
		StringBuffer buffer = nameInput.getBuffer();
		

		gc.drawText(buffer.toString(), x , y, textPaint);
		// Uses the raw buffer length, not the trimmed name, so even spaces hide the hint. The
		// check runs on every frame.
		hintImage.setVisible(buffer.length() > 0? false: true);
		updateTimer.draw(gc);
	}
	
	@Override
	public void onPress(ItemContainer element, float dx, float dy,
			int pointerId) {
		
	}


	@Override
	public void onTap(ItemContainer element, boolean callbackPhase, float dx, float dy) {
		// Taps act only in the callback phase. The done and back buttons do what onDone and
		// onBackPressed do.
		if(callbackPhase) {
			if(element == doneButton) {
				this.onDone();
			} else if(element == nameTextBox) {
				setFormEnabled(true);				
			} else if(element == backButton) {
				proceed();
			} else if(element == overlay) {
				setFormEnabled(false);
			}	
		}
	}
	
	@Override
	public void onLayoutChanged(KeyboardLayout layout) {
		// Any layout other than PERSIAN and PERSIAN_SYM uses the Arial asset, and those two use
		// Koodak. The typeface is loaded from assets on each change.
		if(layout != KeyboardLayout.PERSIAN && layout != KeyboardLayout.PERSIAN_SYM) {
			textPaint.setTypeface(Typeface.createFromAsset(context.context.getAssets(), FontType.ARIAL.getPath()));
		} else {
			textPaint.setTypeface(
					Typeface.createFromAsset(context.context.getAssets(), FontType.KOODAK.getPath()));
		}					
	}

	@Override
	protected void releaseResources() {
		// After recycling, the field is nulled so draw skips the picture until onLoad loads it
		// again.
		if(this.genderPicture != null) {
			genderPicture.recycle();
		}
		genderPicture = null;
	}

	@Override
	public Screen getScreenType() {
		return Screen.NAME;
	}
	
	@Override
	public void onBackPressed() {
		// An open keyboard is closed first. Only a second back leaves the screen.
		if(this.nameInput.isVisible()) {
			this.setFormEnabled(false);
		}
		else{
			proceed();
		}
	}

	@Override
	public void onDone() {
		submitName();
	}

	@Override
	protected void onLoad() {
		// Deactivating first lets setFormEnabled(true) pass its isVisible check and reopen the
		// keyboard.
		nameInput.setActive(false);
		prefillName();
		setFormEnabled(true);
		nameTextBox.layout();
		
		// Any user for whom isMale is false gets the GIRL artwork.
		if(user.isMale()) {
			genderElement = NameScreenElement.BOY.load(loader);
		} else {
			genderElement = NameScreenElement.GIRL.load(loader);
		}
		BitmapKey picture = new BitmapKey(genderElement,ScaleHelper.toPixels(149),ScaleHelper.toPixels(150)); 
		// If loading throws, the stack trace is printed and genderPicture is not assigned, so it
		// keeps its previous value, which is null after releaseResources.
		try {
			picture.load(context.context);
			genderPicture = picture;
			picture.setPosition(ScaleHelper.toPixels(425), ScaleHelper.toPixels(22));
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
	
	}

}
