/*
 * Shows an email and password form over a background, with an on-screen keyboard that writes
 * straight into two StringBuffers. Tapping a text box binds the keyboard to that box's buffer and
 * marks the box as spinning. The done button or the keyboard's done key checks the email against a
 * pattern and sends a login request through AuthLoader, with this screen as the callback. The
 * result arrives in accept, which on success stores and saves the returned user and opens the
 * language page, and otherwise shows a sliding error message. Leaving the screen logs an analytics
 * event that depends on which screen opened it.
 */
package ir.bratevan.android.kafshdoozak.screens.login;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.screen.Screen;
import ir.bratevan.android.kafshdoozak.screens.lanpg.LanpgScreen;
import ir.bratevan.android.kafshdoozak.screens.retrieve.RetrieveScreen;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.BaseScreen;
import ir.bratevan.android.kafshdoozak.util.analytic.ActionLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.android.kafshdoozak.util.keyboard.KeyboardSet;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.CredentialsRequest;
import ir.bratevan.android.kafshdoozak.util.network.AuthLoader;
import ir.bratevan.android.kafshdoozak.util.network.ResultCode;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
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
import ir.bratevan.frameroid.sprite.BitmapSprite;
import ir.bratevan.frameroid.sprite.DashedBorder;
import ir.bratevan.frameroid.sprite.DashedBorderBuilder;
import ir.bratevan.frameroid.sprite.ImageSprite;
import ir.bratevan.frameroid.sprite.ScrollableContainer;
import ir.bratevan.frameroid.sprite.SlideMessage;
import ir.bratevan.frameroid.ui.keyboard.KeyboardLayout;
import ir.bratevan.frameroid.ui.keyboard.KeyboardListener;

import java.util.regex.Pattern;

public class LoginScreen extends BaseScreen
        implements ClickCallback<ItemContainer>, Callback<TaskResult>, KeyboardListener {
  private static final String TAG = LoginScreen.class.getName();
  /**
   * The keyboard is handed these buffers through setBuffer, so keystrokes edit them in place;
   * update, draw, validation and login all read them directly.
   */
  private StringBuffer password;
  private StringBuffer email;

  private BitmapSprite doneButton;
  private BitmapSprite forgotButton;
  private BitmapSprite backButton;
  private BitmapSprite backgroundSprite;
  private BitmapSprite emailHint, passwordHint;
  /**
   * Hidden 1000 by 600 rectangle at the origin, added to the stage; a tap on it closes the
   * keyboard.
   */
  private DashedBorder overlay;
  /**
   * Loaded once and used as the error notice's initial text.
   */
  private String invalidDataMessage;

  /**
   * The spinning flag marks which box the keyboard is editing; onDone reads passwordBox's flag to
   * choose between moving to the password and submitting.
   */
  private Spinner emailBox, passwordBox;
  private SlideMessage errorNotice;
  private Paint textPaint;

  private KeyboardSet keyboard;
  private ScrollableContainer<ItemContainer> stage;

  /**
   * Set once a login attempt has failed; suppresses the declined edit-profile sign-in event when leaving.
   */
  private boolean submitted;

  public LoginScreen(AppSession context) {
    super(context);
    initViews();
  }

  /**
   * The shadow flag picks ImageSprite over a plain BitmapSprite, and clickable turns on press
   * feedback. Every sprite made here is added to imageLoaders.
   */
  private BitmapSprite createElement(LoginElement el, boolean clickable, boolean shadow) {
    CacheKey key = context.itemDao.getArtwork(el.getResourceName());
    BitmapSprite element = (!shadow) ? new BitmapSprite(key) : new ImageSprite(key);
    element.setFeedbackEnabled(clickable);
    imageLoaders.add(element);
    return element;
  }

  /**
   * Activation does something only when the keyboard is not already visible: it shows the keyboard
   * and hides the three buttons. Deactivation always hides the keyboard, clears both spinning
   * flags and shows the buttons again.
   */
  private void setFormActive(boolean isActive) {
    if (isActive) {
      if (!keyboard.isVisible()) {
        keyboard.setActive(true);
        doneButton.setVisible(false);
        backButton.setVisible(false);
        forgotButton.setVisible(false);
      }
    } else {
      keyboard.setActive(false);
      emailBox.setSpinning(false);
      passwordBox.setSpinning(false);
      doneButton.setVisible(true);
      backButton.setVisible(true);
      forgotButton.setVisible(true);
    }
  }

  /**
   * Takes a string resource id, resolves it through the application context and replaces the
   * notice's text before showing it.
   */
  private void showError(int message) {
    String error = context.context.getApplicationContext().getString(message);
    errorNotice.setText(error);
    errorNotice.setVisible(true);
  }

  private void initViews() {
    Paint paint = context.fileStore.getTitlePaint();
    // Works on a copy so that the size and color changes do not touch the shared title paint.
    Paint stageTitlePaint = new Paint(paint);
    stageTitlePaint.setTextSize(ScaleHelper.toPixels(30));
    stageTitlePaint.setColor(0xFFBF1E2E);

    this.backgroundSprite = createElement(LoginElement.BACKGROUND, false, false);
    this.emailHint = createElement(LoginElement.HINT_EMAIL, false, false);
    this.passwordHint = createElement(LoginElement.HINT_PASS, false, false);
    this.doneButton = createElement(LoginElement.DONE, true, true);
    this.forgotButton = createElement(LoginElement.FORGOT, true, true);
    this.backButton = createElement(LoginElement.BACK, true, true);

    this.invalidDataMessage = context.context.getApplicationContext().getString(R.string.invalid_data);

    this.emailBox =
            new Spinner(context.itemDao.getArtwork(LoginElement.TEXTBOX.getResourceName()));
    this.passwordBox =
            new Spinner(context.itemDao.getArtwork(LoginElement.TEXTBOX.getResourceName()));
    this.errorNotice = new SlideMessage(context.itemDao.getArtwork(LoginElement.NOTIF_BOX.getResourceName()),
            invalidDataMessage, stageTitlePaint);

    imageLoaders.add(emailBox);
    imageLoaders.add(passwordBox);
    imageLoaders.add(errorNotice);

    // Coordinates in this method are design units that ScaleHelper.toPixels converts to screen
    // pixels.
    overlay = new DashedBorderBuilder().setVisible(false).setScale(1000, 600).setPosition(0, 0).build();

    emailHint.setPosition(ScaleHelper.toPixels(454), ScaleHelper.toPixels(88));
    passwordHint.setPosition(ScaleHelper.toPixels(463), ScaleHelper.toPixels(207));
    emailBox.setPosition(ScaleHelper.toPixels(70), ScaleHelper.toPixels(60));
    passwordBox.setPosition(ScaleHelper.toPixels(70), ScaleHelper.toPixels(177));
    doneButton.setPosition(ScaleHelper.toPixels(448), ScaleHelper.toPixels(325));
    forgotButton.setPosition(ScaleHelper.toPixels(323), ScaleHelper.toPixels(482));
    backButton.setPosition(ScaleHelper.toPixels(13), ScaleHelper.toPixels(506));

    stage = new ScrollableContainer<ItemContainer>();
    stage.addListener(this);
    stage.add(errorNotice);
    stage.add(emailBox);
    stage.add(passwordBox);
    stage.add(doneButton);
    stage.add(forgotButton);
    stage.add(backButton);
    stage.add(overlay);

    // Starts in the small English layout; onLayoutChanged keeps the keyboard out of the Persian
    // layouts.
    keyboard = new KeyboardSet(context);
    keyboard.setListener(this);
    keyboard.changeLayout(KeyboardLayout.ENGLISH_SML);

    drawables.add(keyboard);
    drawables.add(stage);

    textPaint = context.fileStore.getTitlePaint();
    // Copied for the same reason as stageTitlePaint, because the size, color and typeface all
    // change below.
    textPaint = new Paint(textPaint);
    textPaint.setTextSize(ScaleHelper.toPixels(30));
    textPaint.setColor(Color.BLACK);
    textPaint
            .setTypeface(Typeface.createFromAsset(context.context.getAssets(), FontType.ARIAL.getPath()));

    email = new StringBuffer();
    password = new StringBuffer();

    context.trackAppView(ActionLabel.LOG_IN);
  }

  /**
   * Goes back to the parent screen. A parent of AUTH1 logs a declined email-pass sign-in. A parent
   * of EDIT_USER logs a declined edit-profile sign-in, but only while no login has failed.
   */
  private void leaveScreen() {
    BaseScreen previous = getParent();
    BaseScreen authScreen1 = context.registry.get(Screen.AUTH1);
    BaseScreen userScreen = context.registry.get(Screen.EDIT_USER);
    if (previous == authScreen1) {
      context.trackEvent(ScreenLabel.SIGN_IN, EventLabel.EMAIL_PASS, "no", 0L);
    } else if (previous == userScreen && !submitted) {
      context.trackEvent(ScreenLabel.EDIT_PROFILE, EventLabel.EP_SING_IN, "no", 0L);
    }
    context.context.setLifecycle(previous);
  }

  private boolean isEmailValid() {
    String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*"
            + "(\\.[A-Za-z]{2,})$";
    Pattern pattern = Pattern.compile(EMAIL_PATTERN);
    boolean isValid;
    if (pattern.matcher(email).matches()) {
      isValid = true;
      Log.i(TAG, "Email is valid");
    } else {
      isValid = false;
      Log.i(TAG, "email is not valid");
    }
    return isValid;
  }

  private void attemptLogin() {
    // Paired with updateTimer.finish() in accept; update and draw advance and render the timer
    // while the request is pending.
    updateTimer.begin();
    context.trackEvent(ScreenLabel.SIGN_IN, EventLabel.EMAIL_PASS, "yes", 0L);
    User user = new User();
    user.setEmail(email.toString());
    user.setPassword(password.toString());
    // When the session already holds a user with a non-empty email, that email is sent as a third
    // credential. Otherwise only the typed email and password are sent.
    if (!(context.getUserInfo().getEmail().isEmpty())) {
      new AuthLoader()
              .login(new CredentialsRequest(user.getEmail(), user.getPassword(), context.getUserInfo()
                      .getEmail()), this);
    } else {
      new AuthLoader().login(new CredentialsRequest(user.getEmail(), user.getPassword()), this);
    }
  }

  /**
   * Reuses the registered LANPG screen or creates and registers one. It resets the hit count
   * before switching to that screen.
   */
  private void openLanguagePage() {
    BaseScreen lan = context.registry.get(Screen.LANPG);
    if (lan == null) {
      lan = new LanpgScreen(context);
      context.registerScreen(lan);
    }
    AppSession.resetHitCount();
    context.context.setLifecycle(lan);
  }

  @Override
  public void update(float time) {
    super.update(time);
    emailHint.setVisible(email.length() <= 0);
    passwordHint.setVisible(password.length() <= 0);
    updateTimer.update();
  }

  @Override
  public void accept(TaskResult res) {
    updateTimer.finish();
    if (res.getStatus() != ResultCode.SUCCESS) {
      submitted = true;
      BaseScreen parent = getParent();
      BaseScreen userScreen = context.registry.get(Screen.EDIT_USER);
      if (parent == userScreen) {
        context.trackEvent(ScreenLabel.ERROR, EventLabel.EP_SING_IN, res.getStatus().toString(), 0L);
      }
    }
    switch (res.getStatus()) {
      case SUCCESS:
        if (res.getStatus() == ResultCode.SUCCESS) {
          User user = (User) res.getUser();
          // A success result with a null user or an empty email changes nothing: the screen stays
          // and only the timer has been stopped.
          if (user != null && !TextUtils.isEmpty(user.getEmail())) {
            // A fresh User gets only verified, email, birthday, gender, name and server key from
            // the response; nothing else is carried over.
            User user1 = new User();
            user1.setVerified(user.isVerified());
            user1.setEmail(user.getEmail());
            user1.setBirthday(user.getBirthday());
            user1.setMale(user.isMale());
            user1.setName(user.getName());
            user1.setServerKey(user.getServerKey());
            context.setUserInfo(user1);
            // The registered flag is set and the user is saved to file before the screen changes.
            context.getSettings().putBoolean(PrefKey.IS_REGISTERED, true);
            context.saveUserToFile();
            BaseScreen parent = getParent();
            BaseScreen userScreen = context.registry.get(Screen.EDIT_USER);
            if (parent == userScreen) {
              context.trackEvent(ScreenLabel.EDIT_PROFILE, EventLabel.EP_SING_IN, "yes", 0L);
            }
            context.reset();
            openLanguagePage();
          }
        }
        break;
      case NOT_FOUND:
        showError(R.string.not_found_email);
        break;
      case UNAUTHORIZED:
        showError(R.string.user_or_pass_incorrect);
        break;
      case DUPLICATED_ENTITY:
      // DUPLICATED_ENTITY, ERROR and any unlisted status all show the generic server error.
      case ERROR:
        showError(R.string.error_server);
        break;
      case NETWORK_ERROR:
        showError(R.string.error_connection);
        break;
      default:
        showError(R.string.error_server);
        break;
    }
  }

  @Override
  protected void draw(Canvas2 canvas2) {
    backgroundSprite.draw(canvas2);
    stage.draw(canvas2);
    errorNotice.draw(canvas2);
    keyboard.draw(canvas2);
    emailHint.draw(canvas2);
    passwordHint.draw(canvas2);
    float emailCursorX = ScaleHelper.toPixels(498);
    float emailCursorY = ScaleHelper.toPixels(111);
    float passwordCursorX = ScaleHelper.toPixels(498);
    float passwordCursorY = ScaleHelper.toPixels(229);
    // The typed text is drawn at fixed design positions inside each box, using the black Arial
    // text paint.
    canvas2.drawText(email.toString(), emailCursorX, emailCursorY, textPaint);
    canvas2.drawText(password.toString(), passwordCursorX, passwordCursorY, textPaint);
    updateTimer.draw(canvas2);
  }

  @Override
  protected void releaseResources() {
  }

  @Override
  public Screen getScreenType() {
    return Screen.LOGIN;
  }

  @Override
  public void onBackPressed() {
    if (keyboard.isVisible()) {
      setFormActive(false);
    } else
      leaveScreen();
  }

  @Override
  public void onDone() {
    if (password.toString().isEmpty()) {
      if (!passwordBox.isSpinning()) {
        setFormActive(true);
        keyboard.setBuffer(password);
        emailBox.setSpinning(false);
        passwordBox.setSpinning(true);
        keyboard.setMaxLength(22);
      } else {
        if (isEmailValid()) {
          attemptLogin();
        } else {
          showError(R.string.invalid_data);
        }
      }
    } else {
      if (isEmailValid()) {
        attemptLogin();
      } else {
        showError(R.string.invalid_data);
      }
    }
  }

  @Override
  protected void onLoad() {
    setFormActive(false);
    emailBox.layout();
    passwordBox.layout();
  }

  @Override
  public void onPress(ItemContainer element, float localX, float localY, int pointer) {
  }

  @Override
  public void onTap(ItemContainer element, boolean isIdle, float localX, float localY) {
    if (isIdle) {
      if (element == emailBox) {
        setFormActive(true);
        keyboard.setBuffer(email);
        emailBox.setSpinning(true);
        passwordBox.setSpinning(false);
        keyboard.setMaxLength(33);
      } else if (element == passwordBox) {
        setFormActive(true);
        keyboard.setBuffer(password);
        emailBox.setSpinning(false);
        passwordBox.setSpinning(true);
        keyboard.setMaxLength(22);
      } else if (element == doneButton) {
        if (isEmailValid()) {
          attemptLogin();
        } else {
          showError(R.string.invalid_data);
        }
      } else if (element == forgotButton) {
        // The retrieve screen is created and registered only the first time; later taps reuse the
        // registered one.
        BaseScreen retrieve = context.registry.get(Screen.RETRIEVE);
        if (retrieve == null) {
          retrieve = new RetrieveScreen(context);
          context.registerScreen(retrieve);
        }
        context.context.setLifecycle(retrieve);
      } else if (element == backButton) {
        leaveScreen();
      } else if (element == overlay) {
        setFormActive(false);
      }
    }
  }

  @Override
  public void onLayoutChanged(KeyboardLayout layout) {
    if (layout == KeyboardLayout.PERSIAN || layout == KeyboardLayout.PERSIAN_SYM) {
      keyboard.onLayoutChanged(KeyboardLayout.ENGLISH_SML);
    }
  }
}
