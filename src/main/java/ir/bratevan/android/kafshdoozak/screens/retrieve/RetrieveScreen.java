/*
 * Collects an email address on screen and sends a password-reset request for it. The on-screen
 * keyboard writes into a shared buffer, which update, draw and the validator all read. Submitting,
 * from the done button or the keyboard's done key, first checks the text against a pattern, starts
 * the progress timer, and sends the request. The async callback stops the timer and then either
 * switches to a notification screen or shows an error in a slide message. Editing mode hides the
 * done and back buttons while the keyboard is up, and back or a tap on the full-screen tap area
 * ends it.
 */
package ir.bratevan.android.kafshdoozak.screens.retrieve;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.entity.ArtworkCache;
import ir.bratevan.android.kafshdoozak.screen.Screen;
import ir.bratevan.android.kafshdoozak.screens.notify.NotifyScreen;
import ir.bratevan.android.kafshdoozak.screens.notify.NotifyScreenType;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.BaseScreen;
import ir.bratevan.android.kafshdoozak.util.analytic.ActionLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.android.kafshdoozak.util.keyboard.KeyboardSet;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.ResetPasswordRequest;
import ir.bratevan.android.kafshdoozak.util.network.ResetPasswordRequester;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozak.util.sprite.FontType;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RetrieveScreen extends BaseScreen implements
        ClickCallback<ItemContainer>,
        KeyboardListener {

    private static final String LOG_TAG = RetrieveScreen.class.getName();

    private BitmapSprite bkg;
    private BitmapSprite hintView;
    private BitmapSprite labelView;
    private BitmapSprite doneButton;
    private BitmapSprite backButton;
    /**
     * Invisible full-screen region, placed last in the scene group; a tap on it turns editing off.
     */
    private DashedBorder tapArea;
    private Spinner emailInput;
    private SlideMessage errorNotice;
    private KeyboardSet keyboard;
    private ScrollableContainer<ItemContainer> sceneGroup;
    private Paint textPaint;
    /**
     * Shared with the keyboard through setBuffer, so keystrokes land here directly; it is also the
     * text that is drawn and validated.
     */
    private StringBuffer emailText;
    /**
     * initViews reads this to find the text box artwork, so it must be set before initViews runs.
     */
    private ArtworkCache host;


    public RetrieveScreen(AppSession context) {
        super(context);
        // Assigned before initViews, because initViews dereferences host when it builds the email
        // input.
        host = context.itemDao;
        initViews();
    }
    /**
     * Selectable elements become an ImageSprite and others a plain BitmapSprite. Each sprite is
     * also added to imageLoaders, so the base screen loads its artwork together with the rest.
     */
    private BitmapSprite createButton(RetrieveElement element, boolean enabled, boolean selectable) {
        CacheKey artwork = context.itemDao.getArtwork(element.getLabel());
        BitmapSprite imageSprite;
        if (!selectable) {
            imageSprite = new BitmapSprite(artwork);
        } else {
            imageSprite = new ImageSprite(artwork);
        }
        imageSprite.setFeedbackEnabled(enabled);
        imageLoaders.add(imageSprite);
        return imageSprite;
    }


    /**
     * Runs from the reset request's callback. It first ends the progress timer that submitEmail
     * began, whatever the outcome. Only SUCCESS leaves this screen. Statuses with no case here
     * stop the timer but show no message.
     */
    private void handleResponse(TaskResult response) {
        updateTimer.finish();
        switch (response.getStatus()) {
            case SUCCESS:
                NotifyScreen resetScreen = new NotifyScreen(this.context, NotifyScreenType.RETRIEVE_EMAIL);
                context.context.setLifecycle(resetScreen);
                Log.i(LOG_TAG, "reset password is done successfully");
                break;
            case DUPLICATED_ENTITY:
                showError(R.string.error_server);
                break;
            case NOT_FOUND:
                showError(R.string.not_found_email);
                break;
            case UNAUTHORIZED:
                showError(R.string.error_server);
                break;
            case NETWORK_ERROR:
                showError(R.string.error_connection);
                break;
            case ERROR:
                showError(R.string.error_server);
                break;
        }
    }

    /**
     * Enabling only acts if the keyboard is not already showing, so a second tap on the input
     * changes nothing. Disabling always applies. The done and back buttons are hidden while typing
     * and come back when typing ends.
     */
    private void setEditingEnabled(boolean enabled) {
        if (enabled) {
            if (!keyboard.isVisible()) {
                keyboard.setActive(true);
                emailInput.setSpinning(true);
                doneButton.setVisible(false);
                backButton.setVisible(false);
            }
        } else {

            keyboard.setActive(false);
            emailInput.setSpinning(false);
            doneButton.setVisible(true);
            backButton.setVisible(true);
        }
    }

    /**
     * The message id is resolved through the application context. The slide message is reused, and
     * only its text and visibility change.
     */
    private void showError(int messageId) {
        String errorMsg = this.context.context.getApplicationContext().getString(messageId);
        errorNotice.setText(errorMsg);
        errorNotice.setVisible(true);
    }

    private void initViews() {


        //Notice message item
        Paint rawNoticePaint = this.context.fileStore.getTitlePaint();
        // The title paint is copied, so the size and colour set here do not change the shared
        // paint.
        Paint noticePaint = new Paint(rawNoticePaint);
        noticePaint.setTextSize(ScaleHelper.toPixels(30));
        noticePaint.setColor(0xffbf1e2e);
        // The notice starts with the invalid-data text; showError replaces it before each display.
        String errorMsg = context.context.getApplicationContext().getString(R.string.invalid_data);

        bkg = createButton(RetrieveElement.BACKGROUND, false, false);
        hintView = createButton(RetrieveElement.HINT, false, false);
        labelView  = createButton(RetrieveElement.LABLE, false, false);
        doneButton = createButton(RetrieveElement.DONE,true,true);
        backButton = createButton(RetrieveElement.BACK,true,true);


        // The text box artwork comes through host, which the constructor set before this call.
        emailInput = new Spinner(this.host.getArtwork(RetrieveElement.TEXTBOX.getLabel()));
        this.imageLoaders.add(this.emailInput);

        tapArea = new DashedBorderBuilder()
                .setVisible(false)
                .setScale(1000, 600)
                .setPosition(0, 0)
                .build();



        errorNotice = new SlideMessage(this.context.itemDao.getArtwork(RetrieveElement.NOTIF_BOX.getLabel()), errorMsg, noticePaint);
        this.imageLoaders.add(errorNotice);

        // Positions are given in design units and scaled to the device by ScaleHelper.toPixels.
        hintView.setPosition(ScaleHelper.toPixels(473), ScaleHelper.toPixels(217));
        labelView.setPosition(ScaleHelper.toPixels(207), ScaleHelper.toPixels(104));

        emailInput.setPosition(ScaleHelper.toPixels(70), ScaleHelper.toPixels(191));
        doneButton.setPosition(ScaleHelper.toPixels(453), ScaleHelper.toPixels(337));
        backButton.setPosition(ScaleHelper.toPixels(13), ScaleHelper.toPixels(506));


        // The group handles taps and sends them to onTap. Background, hint and label are not in
        // it, so they never receive taps; draw paints them directly.
        this.sceneGroup = new ScrollableContainer<>();
        this.sceneGroup.addListener(this);
        this.sceneGroup.add(errorNotice);
        this.sceneGroup.add(emailInput);
        this.sceneGroup.add(doneButton);
        this.sceneGroup.add(backButton);
        this.sceneGroup.add(tapArea);



        textPaint = this.context.fileStore.getTitlePaint();
        // Copied so that changing the size and typeface leaves the shared title paint unchanged.
        textPaint = new Paint(textPaint);
        textPaint.setTextSize(ScaleHelper.toPixels(30));
        textPaint.setTypeface(Typeface.createFromAsset(this.context.context.getAssets(), FontType.ARIAL.getPath()));

        keyboard = new KeyboardSet(this.context);
        keyboard.setListener(this);
        // The keyboard starts in the small English layout, and onLayoutChanged brings it back here
        // whenever a Persian layout is chosen.
        keyboard.changeLayout(KeyboardLayout.ENGLISH_SML);
        // The keyboard caps the typed address at 33 characters.
        keyboard.setMaxLength(33);


        this.drawables.add(keyboard);
        this.drawables.add(sceneGroup);

        emailText = new StringBuffer();
        // The keyboard now writes into emailText, the buffer that is drawn and validated.
        keyboard.setBuffer(emailText);


        context.trackAppView(ActionLabel.RETRIEVE);


    }


    /**
     * An invalid address never reaches the network; it only shows the invalid-data notice. A valid
     * one is logged as an event, starts the progress timer, and sends the request. handleResponse
     * then stops the timer.
     */
    private void submitEmail() {

        if (isEmailValid()) {

            context.trackEvent(ScreenLabel.SIGN_IN, EventLabel.RETRIEVE, "yes", 0);


            ResetPasswordRequester resetPasswordRequester = new ResetPasswordRequester();
            final ResetPasswordRequest request = new ResetPasswordRequest();
            request.setEmail(emailText.toString());
            updateTimer.begin();
            resetPasswordRequester.resetPassword(request, new Callback<TaskResult>() {
                @Override
                public void accept(TaskResult o) {
                    handleResponse(o);
                }
            });
        } else {

            showError(R.string.invalid_data);
        }
    }


    private void goToLogin() {
         // Reuses the login screen already held in the registry and does not build a new one.
         BaseScreen lastScreen = this.context.registry.get(Screen.LOGIN);
        context.context.setLifecycle(lastScreen);
    }

    /**
     * Checks that the entered text is a well-formed email address.
     *
     * @return true if it's well-formed, false if not.
     */
    private boolean isEmailValid() {
        Pattern pattern = Pattern.compile(
                "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher matcher = pattern.matcher(emailText);
        boolean matched = matcher.matches();
        if (!matched) {
            Log.i(RetrieveScreen.LOG_TAG, "email is not valid");
        } else {
            Log.i(RetrieveScreen.LOG_TAG, "Email is valid");
        }
        return matched;
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        // Checked on every frame, so the hint hides when the first character is typed and returns
        // when the text is cleared.
        if (emailText.length() > 0) {
            hintView.setVisible(false);
        } else {
            hintView.setVisible(true);
        }
        this.updateTimer.update();
    }


    @Override
    protected void draw(Canvas2 canvas) {
        this.bkg.draw(canvas);
        this.sceneGroup.draw(canvas);
        this.errorNotice.draw(canvas);
        this.hintView.draw(canvas);
        this.labelView.draw(canvas);
        this.keyboard.draw(canvas);
        float xPos = ScaleHelper.toPixels(510);
        float yPos = ScaleHelper.toPixels(245);
        // The raw buffer is drawn at a fixed scaled spot over the text box.
        canvas.drawText(emailText.toString(), xPos, yPos, textPaint);

        // Drawn last, so the progress indicator sits above everything else.
        this.updateTimer.draw(canvas);
    }

    @Override
    protected void releaseResources() {

    }

    @Override
    public Screen getScreenType() {
        return Screen.RETRIEVE;
    }

    @Override
    public void onBackPressed() {
        // The first back while editing only closes the keyboard. Otherwise it returns to login.
        if (keyboard.isVisible()) {
            setEditingEnabled(false);
        } else {
            goToLogin();
        }
    }

    @Override
    public void onDone() {
        submitEmail();
    }


    @Override
    public void onPress(ItemContainer item, float x, float y, int count) {

    }

    @Override
    public void onTap(ItemContainer item, boolean inside, float x, float y) {
        if(inside) {
            // Items are matched by identity against the sprites built in initViews.
            if (item==emailInput) {
                setEditingEnabled(true);
            }else if(item==backButton){
                goToLogin();
            }else if(item==doneButton){
                submitEmail();
            }else if(item== tapArea){
                setEditingEnabled(false);
            }
        }
    }

    @Override
    protected void onLoad() {
        // Deactivates the keyboard before setEditingEnabled(true), whose enable branch does
        // nothing while the keyboard is visible.
        keyboard.setActive(false);
        setEditingEnabled(true);
        emailInput.layout();
    }

    @Override
    public void onLayoutChanged(KeyboardLayout layout) {
        // Persian layouts are refused by switching straight back to small English, so the address
        // is always typed in English.
        if ((layout == KeyboardLayout.PERSIAN) ||
                (layout == KeyboardLayout.PERSIAN_SYM)) {
            keyboard.onLayoutChanged(KeyboardLayout.ENGLISH_SML);
        }
    }



}
