/*
 * Collects an email and password on an on-screen keyboard and, depending on its RegisterMode and
 * CredentialsMode, registers the user, completes a basic registration or edits the stored email or
 * password. init builds the widgets into an element map, routes taps from a ScrollableContainer to
 * onTap and handles keyboard events itself. It gives three shared StringBuffers to the textboxes
 * and to a CredentialsRouter that draws the form. onDone validates those buffers for the mode and
 * sends either a SignUpClient request, answered in handleResult, or a UserEditRequester request
 * answered inline, with updateTimer begun before each. Screen changes go through setLifecycle.
 */
package ir.bratevan.android.kafshdoozak.screens.signup.form;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.util.Patterns;

import ir.bratevan.android.kafshdoozak.entity.ArtworkCache;
import ir.bratevan.android.kafshdoozak.screen.Screen;
import ir.bratevan.android.kafshdoozak.screens.editprofile.mode.RegisterMode;
import ir.bratevan.android.kafshdoozak.screens.notify.NotifyScreen;
import ir.bratevan.android.kafshdoozak.screens.notify.NotifyScreenType;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.BaseScreen;
import ir.bratevan.android.kafshdoozak.util.analytic.ActionLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.android.kafshdoozak.util.keyboard.KeyboardSet;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.UserRequest;
import ir.bratevan.android.kafshdoozak.util.network.ResultCode;
import ir.bratevan.android.kafshdoozak.util.network.SignUpClient;
import ir.bratevan.android.kafshdoozak.util.network.SignUpRequest;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozak.util.network.UserEditRequester;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozak.util.sprite.FontType;
import ir.bratevan.android.kafshdoozak.util.user.User;
import ir.bratevan.android.kafshdoozakfinal.R;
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
import ir.bratevan.frameroid.sprite.TextLabel;
import ir.bratevan.frameroid.sprite.Widget;
import ir.bratevan.frameroid.ui.keyboard.KeyboardLayout;
import ir.bratevan.frameroid.ui.keyboard.KeyboardListener;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailScreen extends BaseScreen implements ClickCallback<ItemContainer>, KeyboardListener {
    private static final String TAG = EmailScreen.class.getName();

    /**
     * Static fields are read once, when the class initialises, through the AppSession singleton,
     * so that session and its context must exist before EmailScreen is first used.
     */
    protected static final String emailHint = AppSession.getInstance().context.getString(R.string.email_hint);
    protected static final String passwordHint = AppSession.getInstance().context.getString(R.string.pass_hint);
    protected static final String oldPasswordHint = AppSession.getInstance().context.getString(R.string.old_pass_hint);
    protected static final String newPasswordHint = AppSession.getInstance().context.getString(R.string.new_pass_hint);

    /**
     * This screen's own map from ScreenElement to widget, filled in createSprite and init and then
     * handed to the CredentialsRouter.
     */
    private Map<ScreenElement, Widget> elements;
    private CredentialsRouter router;
    /**
     * Set by handleResult on any non-success status. goBack reads it to skip the "no" completion
     * event once a registration attempt has failed.
     */
    private boolean registrationFailed;
    /**
     * Email the user had before an edit. handleResult restores it into user when an email change
     * fails, because submitEmail has already overwritten it.
     */
    private String previousEmail;
    /**
     * These buffers hold the live form text: the textboxes display two of them, the router
     * receives all three, and onDone validates and submits their contents.
     */
    private StringBuffer emailText;
    private StringBuffer passwordText;
    private StringBuffer oldPasswordText;

    private String invalidDataMessage;
    private Paint labelPaint;
    private KeyboardSet keyboard;
    private TextLabel emailTextbox;
    private TextLabel passwordTextbox;
    private BitmapSprite background;
    private BitmapSprite doneButton;
    private BitmapSprite progress;
    private BitmapSprite backButton;
    private DashedBorder cancelKeyboard;
    private SlideMessage notifyMessage;
    private ScrollableContainer<ItemContainer> touchContainer;
    User user;
    private RegisterMode mode;
    private CredentialsMode credentialsMode;
    private ArtworkCache artworkCache;

    /**
     * Fields are assigned before init because init reads artwork through artworkCache, and
     * prepareText, at its end, branches on mode, credentialsMode and user.
     */
    public EmailScreen(AppSession context, User user, RegisterMode registerMode, CredentialsMode credMode) {
        super(context);

        this.user = user;
        mode = registerMode;
        credentialsMode = credMode;
        artworkCache = context.itemDao;

        init();
    }

    /**
     * autoSize picks an ImageSprite over a plain BitmapSprite. Either way the sprite is registered
     * in imageLoaders and stored under element, so the map must exist before this is called.
     */
    private BitmapSprite createSprite(ViewResource viewResource, ScreenElement element, boolean clickable, boolean autoSize) {
        BitmapSprite result;

        CacheKey cacheKey = context.itemDao.getArtwork(viewResource.getName());

        if (!autoSize)
            result = new BitmapSprite(cacheKey);
        else
            result = new ImageSprite(cacheKey);

        result.setFeedbackEnabled(clickable);
        imageLoaders.add(result);
        elements.put(element, result);

        return result;
    }

    private String autoCorrectEmail(String email) {
        email = email.trim();

        String providerName = email.split("@")[0];
        String domainName = email.split("@")[1];

        // common misspellings of gmail.com
        String invalidEmails[] = {"gmil.com", "gmil.co", "gamil.com", "gamil.co",
                "gmaili.com", "gmaili.co", "gimil.com", "gimil.co",
                "gmail.co", "gmail.cox", "gmail.coz", "gmali.com",
                "gmali.co", "gemil.com", "gemil.co", "gmal.com", "gmal.co"};

        for (String anInvalidEmails : invalidEmails) {
            if (domainName.equals(anInvalidEmails)) {
                Log.i(TAG, "email auto corrected");
                context.trackEvent(ScreenLabel.ERROR, EventLabel.AUTO_CORRECTION, "Email", 0L);
                domainName = "gmail.com";
                break;
            }
        }

        return providerName + "@" + domainName;
    }

    /**
     * Only the given textbox spins, and the keyboard is pointed at that textbox's text. In
     * PASSWORD credentials mode both boxes are capped at 22 characters; otherwise the email box
     * allows 33 and the password box 22.
     */
    private void activateTextbox(TextLabel textbox) {
        emailTextbox.setSpinning(false);
        passwordTextbox.setSpinning(false);
        textbox.setSpinning(true);

        keyboard.setBuffer(textbox.getText());

        if (credentialsMode == CredentialsMode.PASSWORD) {
            keyboard.setMaxLength(22);
        } else
            keyboard.setMaxLength(textbox == emailTextbox ? 33 : 22);
    }


    /**
     * Showing acts only when the keyboard is not already visible, and then hides the done,
     * progress and back buttons. Hiding always turns the keyboard off, stops both textboxes
     * spinning and brings the buttons back, with progress visible only in SIGNUP_REGISTER mode.
     */
    private void setKeyboardShown(boolean shown) {
        if (shown) {
            if (!keyboard.isVisible()) {
                keyboard.setActive(true);

                doneButton.setVisible(false);
                progress.setVisible(false);
                backButton.setVisible(false);
            }
        } else {
            keyboard.setActive(false);
            emailTextbox.setSpinning(false);
            passwordTextbox.setSpinning(false);

            doneButton.setVisible(true);
            progress.setVisible(mode == RegisterMode.SIGNUP_REGISTER);
            backButton.setVisible(true);
        }
    }

    /**
     * Takes a string resource id and reuses the one SlideMessage, so a new error replaces the text
     * of any message already shown.
     */
    final void showError(int stringIndex) {
        String notif = context.context.getApplicationContext().getString(stringIndex);
        notifyMessage.setText(notif);
        notifyMessage.setVisible(true);
    }

    private void init() {
        emailText = new StringBuffer();
        passwordText = new StringBuffer();
        oldPasswordText = new StringBuffer();

        // Must exist before the createSprite calls below, which store into it.
        elements = new HashMap<>();

        Paint padding = context.fileStore.getTitlePaint();
        Paint paint = new Paint(padding);
        paint.setTextSize(ScaleHelper.toPixels(30));
        paint.setColor(0xffbf1e2e);

        Paint textboxTextPaint = new Paint(context.fileStore.getTitlePaint());
        textboxTextPaint.setColor(0xffedbdbc);
        textboxTextPaint.setTextSize(ScaleHelper.toPixels(43));

        background = createSprite(ViewResource.BACKGROUND, ScreenElement.BACKGROUND, false, false);
        doneButton = createSprite(ViewResource.DONE, ScreenElement.DONE, true, true);
        progress = createSprite(ViewResource.PROGRESS, ScreenElement.PROGRESS, true, true);
        backButton = createSprite(ViewResource.BACK, ScreenElement.BACK, true, true);

        // Both textboxes use the same TEXTBOX artwork and paint and differ only in the buffer and
        // hint they show.
        emailTextbox = new TextLabel(artworkCache.getArtwork(ViewResource.TEXTBOX.getName()), emailText, emailHint, textboxTextPaint);
        passwordTextbox = new TextLabel(artworkCache.getArtwork(ViewResource.TEXTBOX.getName()), passwordText, passwordHint, textboxTextPaint);

        imageLoaders.add(emailTextbox);
        imageLoaders.add(passwordTextbox);

        elements.put(ScreenElement.EMAIL_TEXTBOX, emailTextbox);
        elements.put(ScreenElement.PASS_TEXTBOX, passwordTextbox);

        // An invisible full-screen hit area (1000x600 at 0,0). A tap on it closes the
        // keyboard.
        cancelKeyboard = new DashedBorderBuilder()
                .setVisible(false)
                .setScale(1000, 600)
                .setPosition(0, 0)
                .build();

        elements.put(ScreenElement.CANCEL_KEYBOARD, cancelKeyboard);

        invalidDataMessage = context.context.getApplicationContext().getString(R.string.invalid_data);

        notifyMessage = new SlideMessage(artworkCache.getArtwork(ViewResource.NOTIF_BOX.getName()), invalidDataMessage, paint);

        imageLoaders.add(doneButton);
        imageLoaders.add(notifyMessage);

        emailTextbox.setPosition(ScaleHelper.toPixels(70), ScaleHelper.toPixels(60));
        passwordTextbox.setPosition(ScaleHelper.toPixels(70), ScaleHelper.toPixels(177));
        doneButton.setPosition(ScaleHelper.toPixels(448), ScaleHelper.toPixels(325));
        backButton.setPosition(ScaleHelper.toPixels(13), ScaleHelper.toPixels(506));
        emailTextbox.setOffset(ScaleHelper.toPixels(418), ScaleHelper.toPixels(53));
        passwordTextbox.setOffset(ScaleHelper.toPixels(418), ScaleHelper.toPixels(53));
        progress.setPosition(ScaleHelper.toPixels(428), ScaleHelper.toPixels(527));

        // Taps on the six widgets added here reach onTap through this listener. The notification
        // is included even though onTap does nothing for it.
        touchContainer = new ScrollableContainer<>();
        touchContainer.addListener(this);
        touchContainer.add(notifyMessage);
        touchContainer.add(emailTextbox);
        touchContainer.add(passwordTextbox);
        touchContainer.add(doneButton);
        touchContainer.add(backButton);
        touchContainer.add(cancelKeyboard);

        labelPaint = context.fileStore.getTitlePaint();
        labelPaint = new Paint(labelPaint);
        labelPaint.setTextSize(ScaleHelper.toPixels(30));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTypeface(Typeface.createFromAsset(context.context.getAssets(), FontType.ARIAL.getPath()));

        // The keyboard starts on ENGLISH_SML, and onLayoutChanged forces it back there whenever a
        // Persian layout is chosen.
        keyboard = new KeyboardSet(context);
        keyboard.setListener(this);
        keyboard.changeLayout(KeyboardLayout.ENGLISH_SML);

        // Runs only after the keyboard, textboxes and buttons exist, since it touches each of
        // them. It leaves the screen in its closed-keyboard state.
        setKeyboardShown(false);

        drawables.add(keyboard);
        drawables.add(touchContainer);

        context.trackAppView(ActionLabel.EMAIL);

        // Built only once the map holds every element. prepareText then fills the buffers that the
        // router and textboxes already point at.
        router = new CredentialsRouter(elements, labelPaint, emailText, passwordText, oldPasswordText);
        prepareText();
    }

    /**
     * Only EDIT with EMAIL credentials pre-fills the email with the user's current address and
     * keeps that address in previousEmail. Other EDIT cases leave the buffers untouched. The
     * registration modes insert the first email-shaped device account name at the start of the
     * email buffer, or nothing when none is found.
     */
    private void prepareText() {
        switch (mode) {
            case EDIT:
                switch (credentialsMode) {
                    case EMAIL: {
                        emailText.insert(0, user.getEmail());
                        previousEmail = user.getEmail();
                        return;
                    }
                }
                return;
        }

        if (emailText.length() > 0)
            emailText.delete(0, emailText.length() - 1);
        if (passwordText.length() > 0)
            passwordText.delete(0, passwordText.length() - 1);
        emailText.insert(0, getAccountEmail());
    }

    /**
     * COMPLETE_BASIC_REGISTER has no break and falls into EDIT, so both return to EDIT_USER. Only
     * COMPLETE_BASIC_REGISTER tracks a "no" completion event, and only while no attempt has
     * failed. SIGNUP_REGISTER tracks its own "no" and steps back to BIRTHDAY.
     */
    private void goBack() {
        switch (mode) {
            case COMPLETE_BASIC_REGISTER:
                if (!registrationFailed)
                    context.trackEvent(ScreenLabel.EDIT_PROFILE, EventLabel.EP_COMPLETE_SIGN_UP, "no", 0L);
            case EDIT:
                context.context.setLifecycle(context.registry.get(Screen.EDIT_USER));
                break;

            case SIGNUP_REGISTER:
                context.trackEvent(ScreenLabel.SIGN_UP, EventLabel.EMAIL_PASS, "no", 0L);
                BaseScreen s = context.registry.get(Screen.BIRTHDAY);
                context.context.setLifecycle(s);
                break;
        }
    }

    /**
     * Returns the first account, in AccountManager's order, whose name matches
     * Patterns.EMAIL_ADDRESS, or an empty string when none does.
     */
    private String getAccountEmail() {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(context.context).getAccounts();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) { //check if it matches the email pattern
                return account.name;
            }
        }
        return "";
    }

    private boolean isEmailValid() {
        Pattern p = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher matcher = p.matcher(emailText);

        if (matcher.matches()) {
            Log.i(TAG, "Email is valid");
            return true;
        }

        Log.i(TAG, "email is not valid");
        return false;
    }


    private void showCheckMailScreen() {
        NotifyScreen nextScreen = new NotifyScreen(context, NotifyScreenType.SIGNUP_CHECK_MAIL);
        context.context.setLifecycle(nextScreen);
    }

    /**
     * The corrected email and the typed password are put into user before the request is built,
     * which is why handleResult restores previousEmail after a failed email edit. updateTimer
     * starts here, and handleResult finishes it for the statuses it handles.
     */
    private void submitEmail() {
        if (mode == RegisterMode.SIGNUP_REGISTER)
            context.trackEvent(ScreenLabel.SIGN_UP, EventLabel.EMAIL_PASS, "yes", 0L);

        setKeyboardShown(false);

        user.setEmail(autoCorrectEmail(emailText.toString()));
        user.setPassword(passwordText.toString());

        SignUpClient signUpTask = new SignUpClient();

        updateTimer.begin();
        // The request also carries the email from the session's current user info alongside the
        // edited user.
        SignUpRequest request = new SignUpRequest(user, context.getUserInfo().getEmail(), false);
        signUpTask.signUp(request, new Callback<TaskResult>() {
            @Override
            public void accept(TaskResult result) {
                handleResult(result);
            }
        });
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        // Advances the request progress timer each frame after the base update.
        updateTimer.update();
    }

    /**
     * Only swaps the fields. Buffers filled by prepareText during construction are not refilled,
     * but onLoad passes the new modes to router.showMode.
     */
    public void setMode(RegisterMode mode, CredentialsMode credMode, User user) {
        this.mode = mode;
        this.credentialsMode = credMode;
        this.user = user;
    }

    public void handleResult(TaskResult taskResult) {
        // Failure bookkeeping runs before the status switch. It records the failure for goBack,
        // tracks an error event for the mode and, for an email edit, restores the previous
        // address.
        if (taskResult.getStatus() != ResultCode.SUCCESS) {
            registrationFailed = true;
            if (mode == RegisterMode.COMPLETE_BASIC_REGISTER)
                context.trackEvent(ScreenLabel.ERROR, EventLabel.EP_COMPLETE_SIGN_UP, taskResult.getStatus().toString(), 0L);
            else if (mode == RegisterMode.EDIT && credentialsMode == CredentialsMode.EMAIL) {
                context.trackEvent(ScreenLabel.ERROR, EventLabel.EP_EMAIL, taskResult.getStatus().toString(), 0L);
                user.setEmail(previousEmail);
            }
        }
        switch (taskResult.getStatus()) {
            case SUCCESS:
                context.reset();

                // The session is reset first. The user returned in the result then replaces the
                // local one before it is marked registered and stored in the session.
                user = (User) taskResult.getUser();

                context.getSettings().putBoolean(PrefKey.IS_REGISTERED, true);
                context.setUserInfo(user);
                context.getUserInfo();

                updateTimer.finish();
                showCheckMailScreen();
                if (mode == RegisterMode.COMPLETE_BASIC_REGISTER)
                    context.trackEvent(ScreenLabel.EDIT_PROFILE, EventLabel.EP_COMPLETE_SIGN_UP, "yes", 0L);
                break;
            // Each handled failure status shows its own message and finishes the timer, but the
            // screen stays open for another attempt.
            case DUPLICATED_ENTITY:
                Log.i(TAG, "Duplicated Email");
                showError(R.string.duplicate_email);
                context.getUserInfo();
                updateTimer.finish();
                break;

            case ERROR:
                Log.e(TAG, "unknown error occurred in register user!!!");
                showError(R.string.error_server);
                context.getUserInfo();
                updateTimer.finish();
                break;
            case NETWORK_ERROR:
                Log.w(TAG, "Network error");
                showError(R.string.error_connection);
                context.getUserInfo();
                updateTimer.finish();
                break;
        }
    }

    @Override
    protected void draw(Canvas2 canvas) {
        // Painted in this order, so the notification sits over the form, the keyboard over both,
        // and the progress timer on top.
        router.draw(canvas);
        notifyMessage.draw(canvas);
        keyboard.draw(canvas);
        updateTimer.draw(canvas);
    }

    @Override
    protected void releaseResources() {
    }

    @Override
    public Screen getScreenType() {
        return Screen.EMAIL;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open keyboard; only a second press leaves the screen.
        if (keyboard.isVisible())
            setKeyboardShown(false);
        else
            goBack();
    }

    @Override
    public void onPress(ItemContainer source, float x, float y, int pointer) {
    }

    @Override
    public void onTap(ItemContainer source, boolean inside, float x, float y) {
        // Only a release inside the control acts.
        if (inside) {
            // Sources are matched by identity against the widgets added to touchContainer in init.
            if (source == emailTextbox) {
                setKeyboardShown(true);
                activateTextbox(emailTextbox);
            } else if (source == passwordTextbox) {
                setKeyboardShown(true);
                activateTextbox(passwordTextbox);
            } else if (source == doneButton)
                onDone();
            else if (source == backButton)
                goBack();
            else if (source == cancelKeyboard)
                setKeyboardShown(false);
        }
    }

    @Override
    public void onLayoutChanged(KeyboardLayout layout) {
        // Switches the keyboard straight back instead of keeping the chosen layout, so neither
        // Persian layout stays active here.
        if (layout == KeyboardLayout.PERSIAN || layout == KeyboardLayout.PERSIAN_SYM) {
            keyboard.onLayoutChanged(KeyboardLayout.ENGLISH_SML);
            Log.i(TAG, "Persian keyboard is not supported");
        }
    }

    @Override
    public void onDone() {
        // While the password is empty and not being typed, done moves focus to the password box
        // with its 22-character cap instead of submitting. For example, with the email filled and
        // the password empty, the first done opens the keyboard on the password. A second done,
        // with the password still empty, goes on to validation and shows invalid_data.
        if (passwordTextbox.getText().toString().isEmpty() && !passwordTextbox.isSpinning()) {
            setKeyboardShown(true);
            keyboard.setBuffer(passwordTextbox.getText());
            emailTextbox.setSpinning(false);
            passwordTextbox.setSpinning(true);
            keyboard.setMaxLength(22);
            return;
        }

        switch (mode) {
            case EDIT:
                switch (credentialsMode) {
                    case EMAIL:
                        // An unchanged email leaves without any request. A changed one needs a
                        // valid address and a non-empty password before submitEmail runs.
                        if (!emailText.toString().equals(user.getEmail()))
                            if (isEmailValid() && !passwordText.toString().isEmpty()) {
                                submitEmail();
                                context.trackEvent(ScreenLabel.EDIT_PROFILE, EventLabel.EP_EDIT, "Email", 0L);
                            } else
                                showError(R.string.invalid_data);
                        else
                            context.context.setLifecycle((context.registry.get(Screen.EDIT_USER)));
                        break;
                    case PASSWORD:
                        // The old and the new password must both be non-empty, and the edit
                        // request then carries both.
                        if (oldPasswordText.toString().isEmpty() || passwordText.toString().isEmpty())
                            showError(R.string.invalid_data);
                        else {
                            UserRequest userRequest = new UserRequest(user);
                            updateTimer.begin();
                            userRequest.setOldPassword(oldPasswordText.toString());
                            userRequest.setPassword(passwordText.toString());
                            new UserEditRequester().editUser(userRequest, new Callback<TaskResult>() {
                                @Override
                                public void accept(TaskResult result) {
                                    // The timer is finished before the status is examined, so it
                                    // stops for every result, including failures, which all show
                                    // invalid_data.
                                    updateTimer.finish();

                                    switch (result.getStatus()) {
                                        case SUCCESS:
                                            showNotice(context.context.getString(R.string.password_changed), 2000L);
                                            //noinspection ConstantConditions
                                            AppSession.getInstance().getUserInfo().setName(user.getName());
                                            AppSession.getInstance().reloadUserInfo();
                                            AppSession.getInstance().saveUserToFile();
                                            context.context.setLifecycle((context.registry.get(Screen.EDIT_USER)));
                                            context.trackEvent(ScreenLabel.EDIT_PROFILE, EventLabel.EP_EDIT, "Password", 0L);
                                            break;

                                        default:
                                            showError(R.string.invalid_data);
                                            break;
                                    }
                                }
                            });
                        }
                        break;
                }
                break;

            case COMPLETE_BASIC_REGISTER:
            case SIGNUP_REGISTER:
                // Both registration modes share one rule: a valid email and a non-empty password.
                if (isEmailValid() && !passwordText.toString().isEmpty())
                    submitEmail();
                else
                    showError(R.string.invalid_data);
                break;
        }
    }

    @Override
    protected void onLoad() {
        // The router is given the current modes each time the screen loads. The keyboard then
        // opens on the email box, so typing starts there.
        router.showMode(credentialsMode, mode);
        setKeyboardShown(true);
        activateTextbox(emailTextbox);

        emailTextbox.layout();
        passwordTextbox.layout();
    }
}
