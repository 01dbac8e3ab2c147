/*
 * Lets the user pick a birthday as separate year, month and day values on the Persian calendar,
 * then passes it on according to the register mode. Six invisible hit areas step the values:
 * onPress starts a hold that update keeps stepping through updatePicking, and onTap ends the hold
 * and applies one step or runs back or done. draw renders the current values each frame, setup
 * loads them from a user's stored birthday, and submit either hands over to the email screen or
 * sends a user edit request.
 */
package ir.bratevan.android.kafshdoozak.screens.birthday;

import android.graphics.Paint;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.entity.ArtworkCache;
import ir.bratevan.android.kafshdoozak.screen.Screen;
import ir.bratevan.android.kafshdoozak.screens.signup.form.CredentialsMode;
import ir.bratevan.android.kafshdoozak.screens.signup.form.EmailScreen;
import ir.bratevan.android.kafshdoozak.screens.name.input.NameScreen;
import ir.bratevan.android.kafshdoozak.screens.editprofile.mode.RegisterMode;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.BaseScreen;
import ir.bratevan.android.kafshdoozak.util.analytic.ActionLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.android.kafshdoozak.util.network.UserEditRequester;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.UserRequest;
import ir.bratevan.android.kafshdoozak.util.persian.PersianDate;
import ir.bratevan.android.kafshdoozak.util.user.User;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.core.DigitConverter;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.core.sound.Sound;
import ir.bratevan.frameroid.core.sound.SoundManager;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.engine.input.ClickCallback;
import ir.bratevan.frameroid.engine.input.ItemContainer;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.BitmapSprite;
import ir.bratevan.frameroid.sprite.DashedBorder;
import ir.bratevan.frameroid.sprite.DashedBorderBuilder;
import ir.bratevan.frameroid.sprite.ImageSprite;
import ir.bratevan.frameroid.sprite.ScrollableContainer;

/**
 * Receives press and tap events from the buttons container it fills in initViews, so each handler
 * matches the container by identity against the stored hit areas and sprites.
 */
public class BirthdayScreen extends BaseScreen implements ClickCallback<ItemContainer> {

    private static final String TAG = BirthdayScreen.class.getName();
    private BitmapSprite yearLabel;
    private BitmapSprite monthLabel;
    private BitmapSprite dayLabel;
    private BitmapSprite titleLabel;
    private BitmapSprite progressBar;

    private BitmapSprite backButton;
    private Paint textPaint;
    /**
     * Hold state, set together by startPicking from onPress and cleared by any onTap; while true,
     * updatePicking steps pickerField in the direction given by increasing.
     */
    private boolean pressing;
    private boolean increasing;
    private long pressStartTime;
    PickerField pickerField;

    private PersianDate persianDate;
    /**
     * Invisible clickable rectangles above and below each value column, used only to be matched by
     * identity in onPress and onTap.
     */
    private DashedBorder yearUpButton;
    private DashedBorder yearDownButton;
    private DashedBorder monthDownButton;
    private DashedBorder monthUpButton;
    private DashedBorder dayDownButton;
    private DashedBorder dayUpButton;
    private BitmapSprite doneButton;
    /**
     * Holds every clickable item of the screen, including the progress bar, and forwards their
     * input to this screen.
     */
    private ScrollableContainer<ItemContainer> buttons;
    /**
     * Values parsed from the stored birthday, written only by setup when the user has one and left
     * untouched by the pickers.
     */
    int originalYear;
    int originalMonth;
    int originalDay;
    private BitmapSprite backgroundSprite;
    private BitmapSprite cakeSprite;

    /**
     * Date shown and submitted, starting at 1383-1-1; taps keep year within 1200 to 1393, month
     * wraps between 1 and 12, and day wraps at the month's length.
     */
    private int year = 1383;
    private int month = 1;
    private int day = 1;
    User userData;
    private RegisterMode mode;
    /**
     * Month names from the persian_month string array, indexed by month minus one in draw.
     */
    private final String[] persianMonths;
    private ArtworkCache appState;

    /**
     * Calls initViews last, once the month names and the inherited session are in place, since
     * sprite creation reads artwork through the session's item store. The mode and user given here
     * may later be replaced through setup.
     */
    public BirthdayScreen(final AppSession appSession, final User test, RegisterMode mode) {
        super(appSession);
        this.userData = test;
        this.mode = mode;
        persianMonths = appSession.context.getResources().getStringArray(R.array.persian_month);
        this.appState = appSession.itemDao;
        this.initViews();
    }

    /**
     * Looks up the artwork for the element's resource name and wraps it in an ImageSprite when
     * image is true, else a plain BitmapSprite; feedback turns on the sprite's press feedback.
     * Every sprite made here is added to the inherited imageLoaders list.
     */
    private BitmapSprite createSprite(BirthdayElement element, boolean feedback, boolean image) {
        BitmapSprite bitmapSprite;
        final CacheKey drawable = this.context.itemDao.getArtwork(element.getResourceName());
        if (!image) {
            bitmapSprite = new BitmapSprite(drawable);
        } else {
            bitmapSprite = new ImageSprite(drawable);
        }
        bitmapSprite.setFeedbackEnabled(feedback);
        this.imageLoaders.add(bitmapSprite);
        return bitmapSprite;
    }

    /**
     * Records which field to step, the direction and the press time; updatePicking waits until 500
     * ms after this time before stepping.
     */
    private void startPicking(PickerField field, Boolean up) {
        this.pressing = true;
        this.pressStartTime = System.currentTimeMillis();
        this.pickerField = field;
        this.increasing = up;
    }

    // Keeps stepping the held field after the button has been pressed for half a second.
    private void updatePicking(float frameRate) {
        if (this.pressing) {
            // Past the half-second delay, a step happens only on frames whose current millisecond
            // count is a multiple of nine, which thins out repeats instead of stepping on every
            // frame.
            if (System.currentTimeMillis() - this.pressStartTime > 500 && System.currentTimeMillis() % 9 == 0) {
                switch (pickerField) {
                    case YEAR:
                        if (increasing) {
                            // The held year stops at 1393 going up and is clamped back to 1200
                            // going down, e.g. 1200 steps to 1199 and is reset to 1200.
                            if (year < 1393) {
                                year++;
                                SoundManager.getInstance().play(Sound.CLICK_DEFAULT);
                            }
                        } else {
                            year--;
                            SoundManager.getInstance().play(Sound.CLICK_DEFAULT);
                            if (year < 1200)
                                year = 1200;
                        }
                        break;
                    case MONTH:
                        SoundManager.getInstance().play(Sound.CLICK_DEFAULT);
                        if (increasing) {
                            month++;
                            if (month > 12)
                                month = 1;
                        } else {
                            month--;
                            if (month < 1)
                                month = 12;
                        }
                        break;
                    case DAY:
                        SoundManager.getInstance().play(Sound.CLICK_DEFAULT);
                        // Day is stepped freely here and wrapped by the shared check below.
                        if (increasing) {
                            day++;
                        } else {
                            day--;
                        }
                        break;
                }
                // The first six months have 31 days, the rest 30.
                if (month <= 6) {
                    if (day > 31)
                        day = 1;
                    if (day < 1)
                        day = 31;

                } else {
                    if (day > 30)
                        day = 1;
                    if (day < 1)
                        day = 30;
                }
            }
        }
    }

    /**
     * Builds the fixed layout once: sprite positions are design units scaled with
     * ScaleHelper.toPixels, each arrow pair splits a value column into a top area that increases
     * and a bottom area that decreases, and all clickable items go into one container registered
     * in drawables.
     */
    private void initViews() {
        this.backgroundSprite = createSprite(BirthdayElement.BACKGROUND, false, false);
        this.cakeSprite = createSprite(BirthdayElement.CAKE, false, false);
        this.yearLabel = createSprite(BirthdayElement.YEAR, false, false);
        this.monthLabel = createSprite(BirthdayElement.MONTH, false, false);
        this.dayLabel = createSprite(BirthdayElement.DAY, false, false);
        this.titleLabel = createSprite(BirthdayElement.LABLE, false, false);
        this.progressBar = createSprite(BirthdayElement.PROGRESS, false, false);
        this.doneButton = createSprite(BirthdayElement.DONE, true, true);
        this.backButton = createSprite(BirthdayElement.BACK, true, true);
        this.cakeSprite.setPosition(ScaleHelper.toPixels(181), ScaleHelper.toPixels(49));
        this.yearLabel.setPosition(ScaleHelper.toPixels(126), ScaleHelper.toPixels(199));
        this.monthLabel.setPosition(ScaleHelper.toPixels(376), ScaleHelper.toPixels(199));
        this.dayLabel.setPosition(ScaleHelper.toPixels(625), ScaleHelper.toPixels(199));
        this.titleLabel.setPosition(ScaleHelper.toPixels(542), ScaleHelper.toPixels(118));
        this.progressBar.setPosition(ScaleHelper.toPixels(428), ScaleHelper.toPixels(566));
        this.backButton.setPosition(ScaleHelper.toPixels(13), ScaleHelper.toPixels(506));
        this.doneButton.setPosition(ScaleHelper.toPixels(447), ScaleHelper.toPixels(447));
        this.persianDate = new PersianDate();

        this.yearUpButton = new DashedBorderBuilder()
                .setPosition(126, 195)
                .setScale(246, 111)
                .setVisible(false)
                .setClickable(true)
                .build();

        this.yearDownButton = new DashedBorderBuilder()
                .setPosition(126, 306)
                .setScale(246, 111)
                .setVisible(false)
                .setClickable(true)
                .build();
        this.monthUpButton = new DashedBorderBuilder()
                .setPosition(379, 195)
                .setScale(243, 111)
                .setVisible(false)
                .setClickable(true)
                .build();
        this.monthDownButton = new DashedBorderBuilder()
                .setPosition(379, 306)
                .setScale(243, 111)
                .setVisible(false)
                .setClickable(true)
                .build();

        this.dayUpButton = new DashedBorderBuilder()
                .setPosition(630, 195)
                .setScale(243, 111)
                .setVisible(false)
                .setClickable(true)
                .build();
        this.dayDownButton = new DashedBorderBuilder()
                .setPosition(630, 306)
                .setScale(243, 111)
                .setVisible(false)
                .setClickable(true)
                .build();

        // The listener is added after all items, and only the container goes into drawables; the
        // background and labels are drawn directly in draw.
        this.buttons = new ScrollableContainer<ItemContainer>();
        this.buttons.add(this.yearUpButton);
        this.buttons.add(this.yearDownButton);
        this.buttons.add(this.monthUpButton);
        this.buttons.add(this.monthDownButton);
        this.buttons.add(this.dayUpButton);
        this.buttons.add(this.dayDownButton);
        this.buttons.add(this.doneButton);
        this.buttons.add(this.progressBar);
        this.buttons.add(this.backButton);
        this.buttons.addListener(this);
        this.drawables.add(this.buttons);
        textPaint = context.fileStore.getTitlePaint();
        // Copies the shared title paint so this screen works on its own Paint instance.
        textPaint = new Paint(textPaint);
        // Reports the screen view once per instance, since initViews runs only from the
        // constructor.
        context.trackAppView(ActionLabel.BIRTHDAY);

    }

    /**
     * True unless this screen's parent is the email screen in the registry. Submit makes that the
     * parent in sign-up mode, so onBackPressed reports "no" only when backing out before that.
     */
    private boolean isEmailMissing() {
        final BaseScreen screen = this.getParent();
        return !(screen != null && screen == context.registry.get(Screen.EMAIL));
    }

    /**
     * Runs on a done tap; what follows depends on mode.
     */
    private void submit() {
        switch (this.mode) {
            // Sign-up stores the date on the user, reports the age bucket, reuses the registered
            // email screen or creates and registers one, moves to it and makes it this screen's
            // parent, which isEmailMissing later checks.
            case SIGNUP_REGISTER: {
                context.trackEvent(ScreenLabel.SIGN_UP, EventLabel.BIRTHDAY, "yes", 0);
                userData.setBirthday(this.dateString());
                reportAge();
                EmailScreen emailScreen = (EmailScreen) context.registry.get(Screen.EMAIL);
                if (emailScreen == null) {
                    emailScreen = new EmailScreen(context, this.userData, mode, CredentialsMode.EMAIL_PASSWORD);
                    context.registerScreen(emailScreen);
                }
                emailScreen.setMode(mode, CredentialsMode.EMAIL_PASSWORD, userData);
                context.context.setLifecycle(emailScreen);
                this.setParent(emailScreen);
                break;
            }
            case BASIC_REGISTER:
                context.trackEvent(ScreenLabel.NO_EMAIL_SIGN_UP, EventLabel.BIRTHDAY, "yes", 0);
                // Registration without email copies the session user's email into the user before
                // sending the edit request, with TemporaryRegisterCallback as its callback while
                // updateTimer runs.
                this.userData.setEmail(this.context.getUserInfo().getEmail());
                this.userData.setBirthday(this.dateString());
                final UserEditRequester editRequest = new UserEditRequester();
                this.updateTimer.begin();
                editRequest.editUser(new UserRequest(this.userData), new TemporaryRegisterCallback(this));
                break;
            case EDIT: {
                // A request is sent only when the picked date's string form differs from the
                // stored birthday; an unchanged date goes straight back to the edit profile
                // screen.
                if (!this.dateString().equals(this.userData.getBirthday())) {
                    this.userData.setBirthday(this.year + "-" + this.month + "-" + this.day);
                    final UserEditRequester request = new UserEditRequester();
                    updateTimer.begin();
                    request.editUser(new UserRequest(this.userData), new EditBirthdayCallback(this));
                } else {
                    this.context.context.setLifecycle(context.registry.get(Screen.EDIT_USER));
                }
                break;
            }
            default:
                Log.e(TAG, "not defined state in this screen");
                break;
        }
    }

    /**
     * Joins the fields without padding, so the default date reads 1383-1-1, the form setup splits
     * back apart.
     */
    private String dateString() {
        return this.year + "-" + this.month + "-" + this.day;
    }

    /**
     * Age is persianDate's year minus the picked year, ignoring month and day; under 21 the exact
     * number is sent.
     */
    final void reportAge() {
        int age = persianDate.getYear() - year;
        if (age < 21) {
            context.trackEvent(ScreenLabel.BIRTHDAY, EventLabel.AGE, "" + age, 0);
        }
        else {
            // Ages 21 and up are reported rounded down to a multiple of five, e.g. 34 becomes 30.
            age = (age/5)*5;
            // A bucket label spans five years, so age 34 is sent as 30 - 35.
            context.trackEvent(ScreenLabel.BIRTHDAY, EventLabel.AGE, age + " - " + (age+5), 0);
        }

    }

    @Override
    public void update(final float frameRate) {
        super.update(frameRate);
        this.updatePicking(frameRate);
        this.updateTimer.update();
    }

    /**
     * Replaces mode and user and shows the progress bar only in sign-up mode. A non-empty birthday
     * is split on '-' into year, month and day with Integer.parseInt, which throws on non-numeric
     * parts or when fewer than three parts exist; a null or empty birthday keeps whatever date the
     * pickers last held.
     */
    public void setup(final RegisterMode mode, final User user) {
        this.mode = mode;
        this.userData = user;
        this.progressBar.setVisible(mode == RegisterMode.SIGNUP_REGISTER);
        final String birthday = user.getBirthday();
        if (birthday != null && !birthday.equals("")) {
            this.year = Integer.parseInt(birthday.split("-")[0]);
            this.month = Integer.parseInt(birthday.split("-")[1]);
            this.day = Integer.parseInt(birthday.split("-")[2]);
            this.originalYear = this.year;
            this.originalMonth = this.month;
            this.originalDay = this.day;
        }
    }

    @Override
    protected void onLoad() {

    }

    @Override
    protected void draw(final Canvas2 canvas) {
        this.backgroundSprite.draw(canvas);
        this.cakeSprite.draw(canvas);
        this.yearLabel.draw(canvas);
        this.monthLabel.draw(canvas);
        this.dayLabel.draw(canvas);
        this.titleLabel.draw(canvas);
        String yearText = DigitConverter.toPersianDigits(this.year);
        String monthText;
        // A month outside 1 to the number of names shows empty text instead of indexing past the
        // array.
        if (month >= 1 && month <= persianMonths.length) {
            monthText = persianMonths[month - 1];
        } else {
            monthText = "";
        }
        String dayText = DigitConverter.toPersianDigits(this.day);
        canvas.drawText(yearText, ScaleHelper.toPixels(251), ScaleHelper.toPixels(314), textPaint);
        canvas.drawText(monthText, ScaleHelper.toPixels(502), ScaleHelper.toPixels(314), textPaint);
        canvas.drawText(dayText, ScaleHelper.toPixels(750), ScaleHelper.toPixels(314), textPaint);
        this.buttons.draw(canvas);
        updateTimer.draw(canvas);
    }

    @Override
    protected void releaseResources() {

    }

    @Override
    public void onPress(final ItemContainer container, final float x, final float y, final int pointer) {
        if (container == yearUpButton) {
            startPicking(PickerField.YEAR, true);
        } else if (container == monthUpButton) {
            startPicking(PickerField.MONTH, true);
        } else if (container == dayUpButton) {
            startPicking(PickerField.DAY, true);
        } else if (container == yearDownButton) {
            startPicking(PickerField.YEAR, false);
        } else if (container == monthDownButton) {
            startPicking(PickerField.MONTH, false);
        } else if (container == dayDownButton) {
            startPicking(PickerField.DAY, false);
        }
    }

    @Override
    public void onTap(final ItemContainer container, final boolean inside, final float x, final float y) {
        this.pressing = false;
        if (inside) {
            if (container == BirthdayScreen.this.backButton)
                this.onBackPressed();
            else if (container == BirthdayScreen.this.yearUpButton) {
                year++;
                if (year > 1393)
                    year = 1393;
            } else if (container == BirthdayScreen.this.yearDownButton) {
                year--;
                if (year < 1200)
                    year = 1200;
            } else if (container == BirthdayScreen.this.monthUpButton) {
                month++;
                if (month > 12)
                    month = 1;
            } else if (container == BirthdayScreen.this.monthDownButton) {
                month--;
                if (month < 1)
                    month = 12;
            } else if (container == BirthdayScreen.this.dayUpButton) {
                day++;
            } else if (container == BirthdayScreen.this.dayDownButton) {
                day--;
            } else if (container == BirthdayScreen.this.doneButton) {
                this.submit();
            }

            // Same day wrap as in updatePicking, run after any inside tap, so a month tap can also
            // reset an out-of-range day.
            if (month <= 6) {
                if (day > 31)
                    day = 1;
                if (day < 1)
                    day = 31;

            } else {
                if (day > 30)
                    day = 1;
                if (day < 1)
                    day = 30;
            }
        }
    }


    @Override
    public Screen getScreenType() {
        return Screen.BIRTHDAY;
    }

    @Override
    public void onBackPressed() {
        switch (this.mode) {
            case SIGNUP_REGISTER:
            case BASIC_REGISTER:
                final NameScreen nameScreen = (NameScreen) context.registry.get(Screen.NAME);
                context.context.setLifecycle(nameScreen);
                // Reports a declined birthday only when the email screen is not this screen's
                // parent, using the no-email label in basic registration.
                if (isEmailMissing()) {
                    context.trackEvent(mode == RegisterMode.BASIC_REGISTER ? ScreenLabel.NO_EMAIL_SIGN_UP : ScreenLabel.SIGN_UP,
                            EventLabel.BIRTHDAY, "no", 0);
                }
                nameScreen.setMode(mode, this.userData);
                break;
            case EDIT:
                context.context.setLifecycle(context.registry.get(Screen.EDIT_USER));
                break;
            default:
                Log.e(TAG, "not defined state in this screen");
                break;
        }
    }

}
