/*
 * Shows the splash image and, when needed, a terms panel, and drives the start-up sync before
 * handing over to the LANPG screen. Once terms are accepted, startSync fetches user data if
 * needed, authenticates with a ping, syncs the profile and requests data, and separately loads
 * events. The static AppSession flags isActive, isLoaded and isDirty are shared by these callbacks
 * and gate repeat syncs; each failure path clears the first two. If terms are pending,
 * AgreementListener records acceptance and calls startSync itself.
 */
package ir.bratevan.android.kafshdoozak.screens.splash;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import ir.bratevan.android.kafshdoozak.entity.ItemGroup;
import ir.bratevan.android.kafshdoozak.entity.Pack;
import ir.bratevan.android.kafshdoozak.screen.Screen;
import ir.bratevan.android.kafshdoozak.screens.lanpg.LanpgScreen;
import ir.bratevan.android.kafshdoozak.screens.notify.NotifyScreen;
import ir.bratevan.android.kafshdoozak.screens.notify.NotifyScreenType;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.BaseScreen;
import ir.bratevan.android.kafshdoozak.util.animation3.ConvertSoundTask;
import ir.bratevan.android.kafshdoozak.util.model.data.Event;
import ir.bratevan.android.kafshdoozak.util.model.data.Notice;
import ir.bratevan.android.kafshdoozak.util.network.EventService;
import ir.bratevan.android.kafshdoozak.util.network.PingClient;
import ir.bratevan.android.kafshdoozak.util.network.ResultCode;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozak.util.network.UserInfoLoader;
import ir.bratevan.android.kafshdoozak.util.notification.NotificationHelper;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozak.util.screen.DownloadedEventsHelper;
import ir.bratevan.android.kafshdoozak.util.terms.TermsScreen;
import ir.bratevan.android.kafshdoozak.util.user.User;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.engine.input.ItemContainer;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.core.callback.Callback;
import ir.bratevan.frameroid.core.layout.Dimens;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.BitmapSprite;
import ir.bratevan.frameroid.sprite.ImageSprite;
import ir.bratevan.frameroid.sprite.ScrollableContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SplashScreen extends BaseScreen {
    private static final String TAG = SplashScreen.class.getName();
    private BitmapSprite splashImage;
    private TermsScreen mainButton;
    /**
     * Package-private so AgreementListener can match tapped items by identity; both stay null when
     * the terms panel is not built.
     */
    BitmapSprite agreeButton;
    BitmapSprite cancelButton;
    /**
     * True while the terms panel is shown; it decides whether update counts down or updates the
     * panel and whether draw paints the panel.
     */
    boolean showTerms;
    private ScrollableContainer<ItemContainer> buttonGroup;
    /**
     * Start of the hand-off countdown in update, in epoch milliseconds, stamped by startSync.
     */
    private long lastTickTime;

    /**
     * Callback passed first to requestData: clears isActive so a later sync may start, then checks
     * for unseen packs.
     */
    Callback<TaskResult> onSyncComplete = new Callback<TaskResult>() {
        @Override
        public void accept(TaskResult result) {
            updateTimer.finish();
            AppSession.isActive = false;
            checkSeenPacks();
        }
    };

    /**
     * Second callback given to requestData: clears isLoaded and, on success, sets isDirty, which
     * makes the guard in startSync skip every later sync, then reloads the item store.
     */
    Callback<TaskResult> onLoginComplete = new Callback<TaskResult>() {
        @Override
        public void accept(TaskResult result) {
            updateTimer.finish();
            AppSession.isLoaded = false;
            if (result.getStatus() == ResultCode.SUCCESS)
                AppSession.isDirty = true;
            context.itemDao.reload();
        }
    };

    public SplashScreen(AppSession context) {
        super(context);
        setupViews();
    }

    /**
     * Builds a NotifyScreen of the given type, registers it with this screen as parent and makes
     * it the active lifecycle.
     */
    private void openScreen(NotifyScreenType type) {
        BaseScreen notifyScreen = new NotifyScreen(context, type);
        context.registerScreen(notifyScreen);
        notifyScreen.setParent(this);
        context.context.setLifecycle(notifyScreen);
    }

    /**
     * Terms widgets are built only when readTermsVersion asks for them. The sound conversion task
     * runs whenever the SOUND_FILE_CONVERT flag is unset. The splash image and return reminder are
     * set up on every construction.
     */
    private void setupViews() {
        readTermsVersion();
        if (showTerms) {
            mainButton = new TermsScreen(context, ScaleHelper.toPixels(114.0F), ScaleHelper.toPixels(47.0F));
            agreeButton = new ImageSprite(context.itemDao.getArtwork("btn_agree"));
            cancelButton = new ImageSprite(context.itemDao.getArtwork("auth1_btn_no"));
            agreeButton.setPosition(ScaleHelper.toPixels(580.0F), ScaleHelper.toPixels(420.0F));
            cancelButton.setPosition(ScaleHelper.toPixels(235.0F), ScaleHelper.toPixels(420.0F));
            buttonGroup = new ScrollableContainer<>();
            buttonGroup.add(agreeButton);
            buttonGroup.add(cancelButton);
            buttonGroup.addListener(new AgreementListener(this));
            imageLoaders.add(agreeButton);
            imageLoaders.add(cancelButton);
            imageLoaders.add(mainButton);
            drawables.add(buttonGroup);
            drawables.add(mainButton.getTouchListeners());
        }
        if (!context.getSettings().getBoolean(PrefKey.SOUND_FILE_CONVERT, false))
            new ConvertSoundTask().execute();
        splashImage = new BitmapSprite(context.itemDao.getArtwork("splash"));
        imageLoaders.add(splashImage);
        scheduleReturnReminder();
    }

    /**
     * Only a stored value of 2 hides the terms; 0 (nothing stored) or any other value, for example
     * 1, shows them again.
     */
    private void readTermsVersion() {
        int version = context.getSettings().getInt(PrefKey.TERMS_VERSION, 0);
        if (version == 0)
            showTerms = true;
        else if (version == 2)
            showTerms = false;
        else
            showTerms = true;
    }

    /**
     * Reuses the LANPG screen already in the registry, or creates a new one when none is
     * registered.
     */
    private BaseScreen getNextScreen() {
        BaseScreen next = context.registry.get(Screen.LANPG);
        if (next == null) {
            next = new LanpgScreen(context);
        }
        return next;
    }

    /**
     * Stamps lastTickTime first, so the countdown in update starts now even when the guarded block
     * is skipped.
     */
    final void startSync() {
        lastTickTime = System.currentTimeMillis();
        // Sync runs only if none is in progress or loaded, fewer than 15 attempts have been
        // counted and no login has succeeded yet; once the hit count reaches 15, only loadEvents
        // still runs.
        if (!AppSession.isActive && !AppSession.isLoaded && AppSession.getHitCount() < 15 && !AppSession.isDirty) {
            // Every pack name is queued as pending before the network calls start.
            for (Pack pack : context.getItems())
                context.getPendingIds().add(pack.getName());
            // Flags are raised before the asynchronous calls so a second startSync cannot begin
            // another sync; the failure paths lower them again to allow a retry.
            AppSession.isActive = true;
            AppSession.isLoaded = true;
            // With a non-blank email and server key already held, authentication starts at once;
            // otherwise user data is fetched first and authentication follows only on success.
            if (context.getUserInfo() != null && context.getUserInfo().getEmail() != null &&
                    !TextUtils.isEmpty(context.getUserInfo().getEmail().trim()) && context.getUserInfo().getServerKey() != null &&
                    !TextUtils.isEmpty(context.getUserInfo().getServerKey().trim())) {
                authenticate();
            } else {
                context.fetchUserData(new Callback<TaskResult>() {
                    @Override
                    public void accept(TaskResult result) {
                        if (result.getStatus() == ResultCode.SUCCESS) {
                            authenticate();
                        } else if (result.getStatus() == ResultCode.NETWORK_ERROR) {
                            AppSession.isActive = false;
                            AppSession.isLoaded = false;
                            showNotice(context.context.getApplicationContext().getString(R.string.error_connection), 1000L);
                        } else if (result.getStatus() == ResultCode.UNAUTHORIZED) {
                            AppSession.isActive = false;
                            AppSession.isLoaded = false;
                            showNotice(context.context.getApplicationContext().getString(R.string.login_expired), 1000L);
                            context.clearUser();
                        } else {
                            AppSession.isActive = false;
                            AppSession.isLoaded = false;
                            showNotice(context.context.getApplicationContext().getString(R.string.error_server), 1000L);
                        }
                    }
                });
            }
            // Counted per attempt whatever the outcome, since the callbacks run later.
            AppSession.incrementHitCount();
        }
        // Events load on every call, outside the guard.
        loadEvents();
    }

    /**
     * Only a successful result is handled: its payload is read as an ItemGroup of events and saved
     * through DownloadedEventsHelper; other statuses are ignored.
     */
    private void loadEvents() {
        new EventService().getValidEvents(new Callback<TaskResult>() {
            @Override
            public void accept(TaskResult result) {
                switch (result.getStatus()) {
                    case SUCCESS:
                        ItemGroup group = (ItemGroup) result.getUser();
                        List<Event> eventList = (List<Event>) group.getItems();
                        DownloadedEventsHelper helper = new DownloadedEventsHelper();
                        helper.saveEvents(eventList);
                        break;
                }
            }
        });
    }

    /**
     * Persists the email and server key to settings and the user file before pinging; a successful
     * ping carries a Notice whose title is checked as the app version.
     */
    final void authenticate() {
        context.getSettings().putString(PrefKey.USER_EMAIL, context.getUserInfo().getEmail());
        context.getSettings().putString(PrefKey.SERVER_KEY, context.getUserInfo().getServerKey());
        context.saveUserToFile();
        new PingClient().ping(new Callback<TaskResult>() {
            @Override
            public void accept(TaskResult result) {
                if (result.getStatus() == ResultCode.SUCCESS) {
                    // Proceeds when that version is current or AppSession.isEnabled is set;
                    // otherwise the flags are cleared and the update-app screen takes over.
                    if (context.isCurrentVersion(((Notice) result.getUser()).getTitle()) || AppSession.isEnabled) {
                        syncProfile();
                        // Profile sync and the data request start together; requestData reports
                        // through onSyncComplete and onLoginComplete.
                        requestData(true, onSyncComplete, onLoginComplete);
                    } else {
                        AppSession.isActive = false;
                        AppSession.isLoaded = false;
                        openScreen(NotifyScreenType.UPDATE_APP);
                    }
                } else if (result.getStatus() == ResultCode.NETWORK_ERROR) {
                    AppSession.isActive = false;
                    AppSession.isLoaded = false;
                    showNotice(context.context.getApplicationContext().getString(R.string.error_connection), 1000L);
                } else if (result.getStatus() == ResultCode.UNAUTHORIZED) {
                    AppSession.isActive = false;
                    AppSession.isLoaded = false;
                    showNotice(context.context.getApplicationContext().getString(R.string.login_expired), 1000L);
                    context.clearUser();
                } else {
                    AppSession.isActive = false;
                    AppSession.isLoaded = false;
                    showNotice(context.context.getApplicationContext().getString(R.string.error_server), 1000L);
                }
            }
        });
    }

    /**
     * Skipped when the local user has no email; otherwise fetches the server profile.
     */
    final void syncProfile() {
        final User user = context.getUserInfo();
        if (!TextUtils.isEmpty(user.getEmail())) {
            new UserInfoLoader().loadUserInfo(user, new Callback<TaskResult>() {
                @Override
                public void accept(TaskResult result) {
                    if (result.getStatus() == ResultCode.SUCCESS) {
                        ir.bratevan.android.kafshdoozak.util.model.data.User profileinfo = (ir.bratevan.android.kafshdoozak.util.model.data.User) result.getUser();
                        // Server coins are compared after Dimens.scaleDown. If any one field
                        // differs, the server values are applied, with coins going through
                        // addCoins, and the user is saved via setUserInfo.
                        if (user.isVerified() != profileinfo.isVerified() || !user.getBirthday().equals(profileinfo.getBirthday()) ||
                                !user.getName().equals(profileinfo.getName()) || user.getCoinsEarned() != Dimens.scaleDown(profileinfo.getCoinCount()) ||
                                user.isMale() != profileinfo.getGender()) {
                            user.setVerified(profileinfo.isVerified());
                            user.setName(profileinfo.getName());
                            user.setMale(profileinfo.getGender());
                            user.addCoins(Dimens.scaleDown(profileinfo.getCoinCount()));
                            user.setBirthday(profileinfo.getBirthday());
                            context.setUserInfo(user);
                        }
                    }
                }
            });
        }
    }

    /**
     * Marks the session registered when any pack name is missing from the seen list; for example,
     * stored "a##b" with packs a, b and c flags c and stops looking.
     */
    final void checkSeenPacks() {
        // Seen pack names are stored joined by "##"
        String temp = context.getSettings().getString(PrefKey.SEEN_PACKS, "");
        List<String> seens;
        // An empty string gives an empty list, so any pack counts as unseen.
        if (!TextUtils.isEmpty(temp))
            seens = Arrays.asList(temp.split("##"));
        else
            seens = new ArrayList<>();
        for (Pack pack : context.getItems()) {
            if (!seens.contains(pack.getName())) {
                context.setRegistered(true);
                break;
            }
        }
    }

    // Schedules the "come back" reminder two weeks ahead and clears any shown one
    private void scheduleReturnReminder() {
        long remindTime = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(14);
        context.getSettings().putLong(PrefKey.RETURN_REMIND_NOTIF, remindTime);
        NotificationHelper helper = new NotificationHelper(context.context);
        // The same id 301 serves the alarm and the notification cancelled next, and the reminder
        // time is also stored under RETURN_REMIND_NOTIF.
        helper.scheduleAlarm(301, remindTime);
        ((NotificationManager) context.context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(301);
    }

    /**
     * While terms are shown, only the panel updates. Once they are hidden, the next screen is
     * registered and made active when more than 5000 ms have passed since lastTickTime.
     */
    @Override
    public void update(float dt) {
        super.update(dt);
        if (!showTerms) {
            if (System.currentTimeMillis() - lastTickTime > 5000L) {
                BaseScreen next = getNextScreen();
                context.registerScreen(next);
                context.context.setLifecycle(next);
            }
        } else {
            mainButton.update();
        }
    }

    @Override
    protected void draw(Canvas2 canvas) {
        // The splash image is drawn first so the terms panel and buttons paint over it.
        splashImage.draw(canvas);
        if (showTerms) {
            mainButton.draw(canvas);
            agreeButton.draw(canvas);
            cancelButton.draw(canvas);
        }
    }

    /**
     * Sync starts on load only when terms are already accepted; otherwise AgreementListener starts
     * it on agreement.
     */
    @Override
    protected void onLoad() {
        if (!showTerms) {
            startSync();
        }
    }

    @Override
    protected void releaseResources() {

    }

    @Override
    public Screen getScreenType() {
        return Screen.SPLASH;
    }

    /**
     * Empty body, so the back key triggers nothing from this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
