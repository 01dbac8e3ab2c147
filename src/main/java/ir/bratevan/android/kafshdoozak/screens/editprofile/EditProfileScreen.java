/*
 * Shows and edits the signed-in user's profile. Construction builds every widget once, registers
 * the clickable ones with touchGroup, and passes the shared elements map to a RegisterStateManager
 * and a SignOutState. Drawing is handed entirely to that manager, whose current state picks what
 * is visible. Taps either open another screen in edit mode (name, gender, birthday, email,
 * password, registration completion, login), open the sign-out question, or send a resend-email
 * request over the network. The yes and no widgets answer the sign-out question, and yes wipes the
 * local user and returns to the auth screen. onLoad reloads the gender image and refreshes the
 * layout state unless the sign-out question is open.
 */
package ir.bratevan.android.kafshdoozak.screens.editprofile;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.screen.Screen;
import ir.bratevan.android.kafshdoozak.screens.auth.AuthScreen;
import ir.bratevan.android.kafshdoozak.screens.login.LoginScreen;
import ir.bratevan.android.kafshdoozak.screens.birthday.BirthdayScreen;
import ir.bratevan.android.kafshdoozak.screens.signup.form.CredentialsMode;
import ir.bratevan.android.kafshdoozak.screens.signup.form.EmailScreen;
import ir.bratevan.android.kafshdoozak.screens.signup.gender.GenderScreen;
import ir.bratevan.android.kafshdoozak.screens.editprofile.mode.RegisterMode;
import ir.bratevan.android.kafshdoozak.screens.name.input.NameScreen;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.BaseScreen;
import ir.bratevan.android.kafshdoozak.util.analytic.ActionLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.android.kafshdoozak.util.network.SignUpClient;
import ir.bratevan.android.kafshdoozak.util.network.SignUpRequest;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozak.util.sprite.WidgetFactory;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.core.callback.Callback;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.engine.input.Activatable;
import ir.bratevan.frameroid.engine.input.ClickCallback;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.BitmapSprite;
import ir.bratevan.frameroid.sprite.DashedBorder;
import ir.bratevan.frameroid.sprite.DashedBorderBuilder;
import ir.bratevan.frameroid.sprite.ScaledBitmapKey;
import ir.bratevan.frameroid.sprite.ScrollableContainer;
import ir.bratevan.frameroid.sprite.Tooltip;
import ir.bratevan.frameroid.sprite.Widget;

import java.util.HashMap;
import java.util.Map;

/**
 * Edit-profile screen. Every widget is built once in init and stored in the elements map under an
 * EditProfileElement key. The current RegisterState decides which widgets are visible, and clicks
 * from touchGroup arrive in onTap.
 */
public class EditProfileScreen extends BaseScreen implements ClickCallback<Widget> {
    /**
     * Log tag, used when the gender image fails to load in onLoad.
     */
    private static final String TAG = EditProfileScreen.class.getName();
    /**
     * Holds the current layout state. It draws the screen and supplies the user data passed to
     * every edit screen.
     */
    private RegisterStateManager navigator;
    /**
     * Every widget keyed by role, filled in init. The layout states read it to set visibility, so
     * any key a state asks for needs an entry here.
     */
    private Map<EditProfileElement,Widget> elements;
    private BitmapSprite nameSprite;
    private BitmapSprite birthdaySprite;
    private BitmapSprite emailSprite;
    private BitmapSprite passSprite;
    private BitmapSprite genderImage;
    BitmapSprite resendEmailSprite;
    private BitmapSprite completeRegisterSprite;
    private BitmapSprite signOutSprite;
    private BitmapSprite signInSprite;
    private BitmapSprite backgroundSprite;
    private BitmapSprite guideVerifiedSprite;
    private BitmapSprite guideNotVerifiedSprite;
    private BitmapSprite backSprite;

    private Tooltip nameText;
    private Tooltip birthdayText;
    private Tooltip emailText;
    private Tooltip signInGuideText;
    private BitmapSprite yesSprite;
    private BitmapSprite noSprite;
    /**
     * Sign-out confirmation state. onBackPressed and onLoad compare the current state against this
     * instance by identity.
     */
    private SignOutState signOutScreen;
    /**
     * Hidden, non-clickable box of scale 1000 by 600, stored under CANCELER. It is added to
     * touchGroup right after the yes and no buttons and before the other buttons.
     */
    private DashedBorder cancelerOverlay;
    ScrollableContainer<Widget> touchGroup;

    public EditProfileScreen(AppSession context) {
        super(context);
        init();
    }

    /**
     * Builds a button from the asset's text and files it under element. It adds the button to
     * activatable when one is given; null leaves it outside any touch group. It also adds the
     * button to imageLoaders.
     */
    private BitmapSprite createSprite(RegisterElement asset, EditProfileElement element, boolean feedbackEnabled , boolean clickable, Activatable<Widget> activatable){
        BitmapSprite sprite = WidgetFactory.createButton(asset.getText(), feedbackEnabled ,clickable,
                imageLoaders, context);
        elements.put(element,sprite);
        if (activatable != null) {
            activatable.add(sprite);
        }
        sprite.setFeedbackEnabled(feedbackEnabled);
        imageLoaders.add(sprite);
        return sprite;
    }

    private void init(){
        // Created first because the manager, the sign-out state and createSprite all take this
        // map.
        elements = new HashMap<>();
        navigator = new RegisterStateManager(elements, context.getUserInfo());

        touchGroup = new ScrollableContainer<>();
        // Clicks on widgets in the container come back to this screen's onTap.
        touchGroup.addListener(this);

        cancelerOverlay = new DashedBorderBuilder()
                .setClickable(false)
                .setPosition(0 , 0)
                .setScale(1000, 600)
                .setVisible(false)
                .build();
        elements.put(EditProfileElement.CANCELER, cancelerOverlay);

        // Decorative sprites: no feedback, not clickable, and passed no touch group.
        backgroundSprite = createSprite(RegisterElement.BACKGROUND, EditProfileElement.BACKGROUND, false ,false,null);
        guideVerifiedSprite = createSprite(RegisterElement.GUIDE_VERIFIED, EditProfileElement.GUIDE_VERIFIED, false ,false,null);
        guideNotVerifiedSprite = createSprite(RegisterElement.GUIDE_NOT_VERIFIED, EditProfileElement.GUIDE_NOT_VERIFIED, false ,false,null);

        // Yes and no answer the sign-out question and are clickable through touchGroup like the
        // other buttons.
        yesSprite = createSprite(RegisterElement.YES, EditProfileElement.YES, true ,true,touchGroup);
        noSprite = createSprite(RegisterElement.NO, EditProfileElement.NO, true ,true,touchGroup);

        touchGroup.add(cancelerOverlay);

        birthdaySprite = createSprite (RegisterElement.BIRTHDAY, EditProfileElement.BIRTHDAY_SPRITE, true , true,touchGroup);
        backSprite = createSprite (RegisterElement.BACK, EditProfileElement.BACK, true , true,touchGroup);
        nameSprite = createSprite (RegisterElement.NAME, EditProfileElement.NAME_SPRITE, true , true,touchGroup);
        emailSprite = createSprite (RegisterElement.EMAIL, EditProfileElement.EMAIL_SPRITE, true , true,touchGroup);
        passSprite = createSprite (RegisterElement.PASS, EditProfileElement.PASS, true , true,touchGroup);
        resendEmailSprite = createSprite(RegisterElement.RESEND_EMAIL, EditProfileElement.RESEND_EMAIL, true , true,touchGroup);
        completeRegisterSprite = createSprite(RegisterElement.COMPLETE_REGISTER, EditProfileElement.COMPLETE_REGISTER, true , true,touchGroup);
        signOutSprite = createSprite(RegisterElement.SIGN_OUT, EditProfileElement.SIGN_OUT, true , true,touchGroup);
        signInSprite = createSprite(RegisterElement.SIGN_IN, EditProfileElement.SIGN_IN, true , true,touchGroup);
        // Gender image at 106 by 106 scaled units, sourced from the male or female artwork. It is
        // clickable through touchGroup and re-sourced in onLoad, so a gender change shows up.
        genderImage = new ScaledBitmapKey(createGenderImageType(),
                ScaleHelper.toPixels(106),
                ScaleHelper.toPixels(106));
        elements.put(EditProfileElement.GENDER, genderImage);
        touchGroup.add(genderImage);
        imageLoaders.add(genderImage);
        // Black title paint at size 30 for the profile values. The white paint copies it, then
        // switches to white, left alignment and size 20 for the sign-in hint.
        Paint blackFontPaint = new TextPaint(context.fileStore.getTitlePaint());
        blackFontPaint.setTextSize(ScaleHelper.toPixels(30));
        Paint whiteFontPaint = new TextPaint(blackFontPaint);
        whiteFontPaint.setColor(Color.WHITE);
        whiteFontPaint.setTextAlign(Paint.Align.LEFT);
        whiteFontPaint.setTextSize(ScaleHelper.toPixels(20));
        // Name, birthday and email are read from the user info once, here; no code in this class
        // sets these texts again.
        nameText = new Tooltip(ScaleHelper.toPixels(490), ScaleHelper.toPixels(174), false,
                context.getUserInfo().getName(), blackFontPaint);
        birthdayText = new Tooltip(ScaleHelper.toPixels(490), ScaleHelper.toPixels(258), false,
                context.getUserInfo().getBirthday(), blackFontPaint);
        emailText = new Tooltip(ScaleHelper.toPixels(490), ScaleHelper.toPixels(340), false,
                context.getUserInfo().getEmail(), blackFontPaint);
        signInGuideText = new Tooltip(ScaleHelper.toPixels(0), ScaleHelper.toPixels(0), false,
                context.context.getString(R.string.signed_up_already), whiteFontPaint);

        elements.put(EditProfileElement.NAME_TEXT, nameText);
        elements.put(EditProfileElement.BIRTHDAY_TEXT, birthdayText);
        elements.put(EditProfileElement.EMAIL_TEXT, emailText);
        elements.put(EditProfileElement.SIGN_IN_GUIDE, signInGuideText);
        // Only the container joins drawables; the decorative sprites and text widgets are not
        // added to it here.
        drawables.add(touchGroup);

        // Built after every widget is in the map, so the sign-out state gets the full set.
        signOutScreen = new SignOutState(elements);
        context.trackAppView(ActionLabel.EDIT_USER);
    }

    /**
     * Chooses the artwork from the user's current gender on each call. Example: isMale true looks
     * up GENDER_MALE's text; false looks up GENDER_FEMALE's.
     */
    private CacheKey createGenderImageType(){
        return context.itemDao.getArtwork(context.getUserInfo().isMale() ?
                RegisterElement.GENDER_MALE.getText() :
                RegisterElement.GENDER_FEMALE.getText());
    }

    @Override
    protected void draw(Canvas2 canvas) {
        // All drawing goes through the manager, which holds the current layout state.
        navigator.draw(canvas);
    }

    @Override
    public void onPress(Widget sender, float x, float y, int pointer) {

    }

    @Override
    public void onTap(Widget sender, boolean clicked, float x, float y) {
        // Only completed clicks act. The sender is matched by identity against the widgets stored
        // in init.
        if (clicked) {
            if (sender == backSprite) {
                onBackPressed();
            } else if (sender == nameSprite) {
                // Reuses the registered name screen when one exists and builds one otherwise.
                // Either way, its mode and user data are then set to EDIT and the current data.
                NameScreen nameScreen = (NameScreen) context.registry.get(Screen.NAME);
                if(nameScreen == null)
                     nameScreen = new NameScreen(context, navigator.getUserData(), RegisterMode.EDIT);
                nameScreen.setMode(RegisterMode.EDIT, navigator.getUserData());
                context.context.setLifecycle(nameScreen);
            } else if (sender == emailSprite) {
                // A verified email cannot be edited; the user gets a notice of duration 3000
                // instead. The password branch below has no such check.
                if (!context.getUserInfo().isVerified()) {
                    EmailScreen emailScreen = new EmailScreen(context, navigator.getUserData(),
                            RegisterMode.EDIT, CredentialsMode.EMAIL);
                    context.context.setLifecycle(emailScreen);
                }else{
                    showNotice(context.context.getString(R.string.no_edit_confirmed_email), 3000L);
                }
            } else if (sender == passSprite) {
                EmailScreen emailScreen = new EmailScreen(context, navigator.getUserData(),
                        RegisterMode.EDIT, CredentialsMode.PASSWORD);
                context.context.setLifecycle(emailScreen);
            } else if(sender == signOutSprite){
                // Switches to the sign-out question; the yes and no taps below answer it.
                navigator.setState(signOutScreen);
            } else if (sender == completeRegisterSprite){
                // Completing registration asks for email and password together, in
                // COMPLETE_BASIC_REGISTER mode rather than EDIT.
                EmailScreen emailScreen = new EmailScreen(context, navigator.getUserData(),
                        RegisterMode.COMPLETE_BASIC_REGISTER, CredentialsMode.EMAIL_PASSWORD);
                context.context.setLifecycle(emailScreen);
            } else if (sender == signInSprite) {
                // Each tap builds a new login screen and registers it under LOGIN, replacing any
                // earlier one. This screen is set as its parent.
                BaseScreen loginScreen = new LoginScreen(context);
                context.registry.put(Screen.LOGIN, loginScreen);
                loginScreen.setParent(this);
                context.context.setLifecycle(loginScreen);
            } else if (sender == genderImage) {
                GenderScreen genderScreen = (GenderScreen) context.registry.get(Screen.GENDER);
                if(genderScreen == null)
                     genderScreen = new GenderScreen(context, navigator.getUserData(), RegisterMode.EDIT);
                genderScreen.updateMode(RegisterMode.EDIT, navigator.getUserData());
                context.context.setLifecycle(genderScreen);
            } else if (sender == birthdaySprite) {
                BirthdayScreen birthdayScreen = (BirthdayScreen) context.registry.get(Screen.BIRTHDAY);
                if(birthdayScreen == null)
                     birthdayScreen = new BirthdayScreen(context, navigator.getUserData(), RegisterMode.EDIT);
                birthdayScreen.setup(RegisterMode.EDIT, navigator.getUserData());
                context.context.setLifecycle(birthdayScreen);
            } else if (sender == resendEmailSprite) {
                // Resend reuses the sign-up request with the resend flag set. updateTimer begins
                // here and finishes in the callback, whatever the status.
                SignUpRequest signUpRequest =
                        new SignUpRequest(navigator.getUserData());
                signUpRequest.setResendEmailIfExist(true);
                updateTimer.begin();
                new SignUpClient().signUp(signUpRequest, new Callback<TaskResult>() {
                    @Override
                    public void accept(TaskResult taskResult) {
                        updateTimer.finish();
                        switch (taskResult.getStatus()) {
                            case SUCCESS:
                                showNotice(context.context.getString(R.string.resend_email_success), 3000L);
                                // Clearing the shared static flag keeps the resend button hidden
                                // whenever UnverifiedProfileLayout lays out again, not only now.
                                // Any other status shows a connection error and leaves the button
                                // as it is.
                                RegisterStateManager.enabled = false;
                                resendEmailSprite.setVisible(false);
                                context.trackEvent(ScreenLabel.EDIT_PROFILE, EventLabel.EP_RESEND_EMAIL, null, 0L);
                                break;
                            default:
                                showNotice(context.context.getString(R.string.error_connection_server), 3000L);
                                break;
                        }
                    }
                });
            } else if (sender == yesSprite) {
                // sign out: clear the local user data and go back to the auth screen
                navigator.updateState();
                context.clearUser();
                context.deleteUserFile();
                context.reset();
                // Set false together with the data wipe, so the stored flag matches the cleared
                // user.
                context.getSettings().putBoolean(PrefKey.IS_REGISTERED, false);
                AuthScreen authScreen = new AuthScreen(context);
                context.context.setLifecycle(authScreen);
                context.trackEvent(ScreenLabel.EDIT_PROFILE, EventLabel.EP_SIGN_OUT, null, 0L);
            } else if (sender == noSprite){
                // No closes the question by updating the manager's state, as back does while the
                // question is open.
                navigator.updateState();
            }
        }
    }

    @Override
    protected void releaseResources() {

    }

    @Override
    public Screen getScreenType() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back goes to the registered settings screen, except while the sign-out question is
        // shown. In that case it only leaves that state.
        if (navigator.getState() != signOutScreen) {
            BaseScreen settingScreen = context.registry.get(Screen.SETTING);
            context.context.setLifecycle(settingScreen);
        }else{
            navigator.updateState();
        }
    }

    @Override
    protected void onLoad() {
        // Re-sources the image from the current gender, then recycles and reloads the bitmap. A
        // load failure is only logged and does not leave onLoad.
        genderImage.setSource(createGenderImageType());
        try {
            genderImage.recycle();
            genderImage.load(context.context);
        } catch (Exception e) {
            Log.e(TAG, "error in initializing the gender Image", e);
        }
        // Refreshes the layout on load unless the sign-out question is open, so that question
        // stays up.
        if (navigator.getState() != signOutScreen)
            navigator.updateState();
    }
}
