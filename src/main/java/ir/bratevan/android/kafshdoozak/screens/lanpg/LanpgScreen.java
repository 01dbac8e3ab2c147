/*
 * Runs the main menu screen. It builds every button and panel once, stores them in one map keyed
 * by ElementId, and hands that map to three layouts: the main one, the daily reward one and the
 * inbox one. A ScreenNavigator switches between those layouts and draws the current one. Taps
 * reach onTap, which either opens another screen or starts a network request; a request begins
 * updateTimer and its callback finishes it. onLoad refreshes the background and footer art and
 * starts music. On an eligible load it also runs a startup chain: fetch or sync the user, check
 * the version, then request data and fetch the inbox. The daily reward and the prize inbox
 * messages each move through a chain of callbacks that share the static message queue and the
 * reward fields.
 */
package ir.bratevan.android.kafshdoozak.screens.lanpg;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.entity.ArtworkCache;
import ir.bratevan.android.kafshdoozak.entity.FileAsset;
import ir.bratevan.android.kafshdoozak.entity.Pack;
import ir.bratevan.android.kafshdoozak.screen.Screen;
import ir.bratevan.android.kafshdoozak.screens.chest.ChestScreen;
import ir.bratevan.android.kafshdoozak.screens.create.StageScreen;
import ir.bratevan.android.kafshdoozak.screens.gallery.GalleryScreen;
import ir.bratevan.android.kafshdoozak.screens.notify.NotifyScreen;
import ir.bratevan.android.kafshdoozak.screens.notify.NotifyScreenType;
import ir.bratevan.android.kafshdoozak.screens.settings.SettingScreen;
import ir.bratevan.android.kafshdoozak.screens.showcase.DragMode;
import ir.bratevan.android.kafshdoozak.screens.showcase.ShowCaseScreen;
import ir.bratevan.android.kafshdoozak.screens.ticket.EventScreen;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.BaseScreen;
import ir.bratevan.android.kafshdoozak.util.analytic.ActionLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.android.kafshdoozak.util.network.CoinRequester;
import ir.bratevan.android.kafshdoozak.util.network.DataLoader;
import ir.bratevan.android.kafshdoozak.util.network.PingClient;
import ir.bratevan.android.kafshdoozak.util.network.ResultCode;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozak.util.network.UserInfoLoader;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.RewardType;
import ir.bratevan.android.kafshdoozak.util.model.data.Event;
import ir.bratevan.android.kafshdoozak.util.model.data.IdHolder;
import ir.bratevan.android.kafshdoozak.util.model.data.MessageType;
import ir.bratevan.android.kafshdoozak.util.model.data.Notice;
import ir.bratevan.android.kafshdoozak.util.model.data.User;
import ir.bratevan.android.kafshdoozak.util.model.data.UserMessage;
import ir.bratevan.android.kafshdoozak.util.model.data.UserMessageList;
import ir.bratevan.android.kafshdoozak.util.notification.NotificationHelper;
import ir.bratevan.android.kafshdoozak.util.persian.TimeUtil;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozak.util.screen.DownloadedEventsHelper;
import ir.bratevan.android.kafshdoozak.util.screen.EventsCallback;
import ir.bratevan.android.kafshdoozak.util.screen.RecommendationShare;
import ir.bratevan.android.kafshdoozak.util.screen.ResultCallback;
import ir.bratevan.android.kafshdoozak.util.screen.ScreenHolder;
import ir.bratevan.android.kafshdoozak.util.screen.ScreenNavigator;
import ir.bratevan.android.kafshdoozak.util.sprite.WidgetFactory;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.bitmap.BitmapDecoder;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.core.callback.Callback;
import ir.bratevan.frameroid.core.layout.Dimens;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.engine.input.Activatable;
import ir.bratevan.frameroid.engine.input.ClickCallback;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.storage.StorageLocation;
import ir.bratevan.frameroid.sprite.BitmapSprite;
import ir.bratevan.frameroid.sprite.DashedBorder;
import ir.bratevan.frameroid.sprite.DashedBorderBuilder;
import ir.bratevan.frameroid.sprite.GifView;
import ir.bratevan.frameroid.sprite.ImageSprite;
import ir.bratevan.frameroid.sprite.OscillatingSprite;
import ir.bratevan.frameroid.sprite.ScaledBitmapKey;
import ir.bratevan.frameroid.sprite.ScrollableContainer;
import ir.bratevan.frameroid.sprite.Tooltip;
import ir.bratevan.frameroid.sprite.Widget;
import ir.tapsell.tapselldevelopersdk.developer.DeveloperCtaInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives ad availability results through onResult (ResultCallback) and touch events from
 * touchGroup through onPress and onTap (ClickCallback).
 */
public class LanpgScreen extends BaseScreen implements ResultCallback, ClickCallback<Widget> {
    static final String logTag = LanpgScreen.class.getName();

    /**
     * The same object as appContext.context. It loads the background and footer bitmaps and gives
     * the storage used to check whether the cached background file exists.
     */
    private final Renderer assetLoader;


    /**
     * Static, so every instance shares it. onLoad decodes it at 55 by 55 scaled pixels and
     * releaseResources recycles it.
     */
    protected static Bitmap newTagBitmap;
    private GifView dailyRewardButton;
    private GifView tapsellButton;
    final AppSession appContext;
    /**
     * The layout shown at start and the one most flows return to; onBackPressed exits the process
     * when it is current.
     */
    ir.bratevan.android.kafshdoozak.util.screen.Screen mainState;
    private RewardLayout dailyRewardState;
    MessageLayout inboxState;
    /**
     * All three layouts get this same map instance. onLoad and reloadBackground later put
     * replacement background and footer sprites into it under the same keys.
     */
    private Map<ElementId, Widget> buttonsByKey;
    /**
     * Set from the server date in onDailyRewardResponse and compared with the user's next eligible
     * time. computeNextRewardTime later overwrites it with the estimated server "now".
     */
    private long lastRewardTime;
    /**
     * Server time minus local time in milliseconds. For example, server 1,000,500 and local
     * 1,000,000 give 500, which computeNextRewardTime adds back to the local clock.
     */
    private long timeOffset;
    /**
     * Counts failed attempts to mark the current message read. onMessageConsumed allows one retry
     * and resets the count to 0 on every final outcome.
     */
    int retryCount;
    /**
     * True while one prize message is being paid and marked read. processNextMessage does nothing
     * until a callback clears it.
     */
    boolean processing;
    /**
     * Static and public, so the queue outlives this screen instance; initScreen creates it only
     * when null. The head is the next prize to pay, and a prize that fails to pay is put back at
     * index 0.
     */
    public static List<UserMessage> pendingMessages;
    /**
     * The message whose text the inbox layout shows and that consumeCurrentMessage marks read.
     * onInboxFetched sets it to the queue head without removing it, and processNextMessage sets it
     * while removing the head.
     */
    static UserMessage currentMessage;
    private RecommendationShare tutorial;
    /**
     * Only widgets added to this container produce onPress and onTap calls. Sprites registered
     * with a null listener, such as the background, footer and windows, are never tappable.
     */
    private ScrollableContainer<Widget> touchGroup;
    private BitmapSprite backButton;
    private BitmapSprite footerButton;

    private BitmapSprite chestButton;
    private BitmapSprite showcaseButton;
    private BitmapSprite stageButton;
    private BitmapSprite settingButton;
    private BitmapSprite eventButton;
    private BitmapSprite confirmButton;
    private BitmapSprite rewardWindow;
    private BitmapSprite rewardGuide;
    private BitmapSprite disabledDailyRewardButton;
    private BitmapSprite messageWindow;
    private BitmapSprite confirmMessage;

    ScreenNavigator stateMachine;
    BitmapSprite inboxButton;
    BitmapSprite recommendButton;
    /**
     * Its text holds the daily reward coin amount and is read back with Long.parseLong. It starts
     * at "4", becomes "12" after a completed ad (4 + 8), and is reset to "4" after a successful
     * claim.
     */
    Tooltip rewardCounter;
    /**
     * A dashed area sized by its builder that acts as the back or dismiss target. Its tap does
     * different things depending on which layout is current.
     */
    private DashedBorder cancelButton;

    /**
     * Passed to requestData in checkVersion. It clears AppSession.isActive, after which a chest
     * tap opens ChestScreen directly instead of going through updateTimer.start, and then it flags
     * unseen packs.
     */
    Callback<TaskResult> onSeenPacksLoaded = new Callback<TaskResult>() {

        @Override
        public void accept(TaskResult result) {

            updateTimer.finish();

            AppSession.isActive = false;

            checkUnseenPacks();


        }
    };

    /**
     * Passed to requestData in checkVersion. It clears AppSession.isLoaded and reloads the artwork
     * cache whatever the status.
     */
    Callback<TaskResult> onTapsellChecked = new Callback<TaskResult>() {
        @Override
        public void accept(TaskResult result) {
            updateTimer.finish();
            AppSession.isLoaded = false;

            if (result.getStatus() == ResultCode.SUCCESS) {

                // isDirty set to true keeps the startup sync block in onLoad from running again.
                AppSession.isDirty = true;
            }

            appContext.itemDao.reload();
        }
    };
    private ArtworkCache artworkCache;

    /**
     * assetLoader and artworkCache are only aliases of appContext fields. All widgets and layouts
     * are built in initScreen before the constructor returns.
     */
    public LanpgScreen(AppSession appContext) {
        super(appContext);
        this.assetLoader = appContext.context;
        this.appContext = appContext;
        this.artworkCache = appContext.itemDao;

        initScreen();
    }

    /**
     * Starts the daily reward chain: ping for the server time, then onDailyRewardResponse, then
     * onRewardCheckResponse. The timer begun here is finished by whichever step ends the chain.
     * The analytics event is sent at click time, before any reply.
     */
    private void claimDailyReward() {
        updateTimer.begin();
        PingClient loader = new PingClient();
        loader.ping(new Callback<TaskResult>() {
            @Override
            public void accept(TaskResult result) {

                onDailyRewardResponse(result);

            }
        });
        appContext.trackEvent(ScreenLabel.LANPG, EventLabel.DAILY_REWARD, "Click", 0);


    }

    /**
     * Builds a sprite through WidgetFactory, stores it under buttonKey (replacing any earlier
     * entry) and queues it in imageLoaders for loading. It is added to listener only when one is
     * given. freebie also turns on press feedback.
     */
    private BitmapSprite registerButton(LanpgElement button,
                                        ElementId buttonKey, boolean freebie, boolean centerOrigin,
                                        Activatable<Widget> listener) {

        BitmapSprite widget = WidgetFactory.createButton(button.getResourceName(),
                freebie,
                centerOrigin,
                imageLoaders, appContext);

        buttonsByKey.put(buttonKey, widget);

        if (listener != null)
            listener.add(widget);

        widget.setFeedbackEnabled(freebie);

        imageLoaders.add(widget);

        return widget;
    }

    /**
     * Like registerButton but neither stores the sprite in the map nor makes it tappable; the
     * caller puts it into the map itself. centerOrigin picks ImageSprite over plain BitmapSprite.
     */
    private BitmapSprite createButton(LanpgElement button,
                                      boolean freebie, boolean centerOrigin) {

        CacheKey key = appContext.itemDao.getArtwork(button.getResourceName());
        BitmapSprite widget;

        if (!centerOrigin)
            widget = new BitmapSprite(key);
        else
            widget = new ImageSprite(key);

        widget.setFeedbackEnabled(freebie);

        imageLoaders.add(widget);

        return widget;
    }

    /**
     * Shows a NotifyScreen of the given type: it is registered with the session, given parent as
     * its parent and made the active lifecycle.
     */
    private void openWrappedScreen(NotifyScreenType type, BaseScreen parent) {
        BaseScreen notifyScreen = new NotifyScreen(appContext, type);
        appContext.registerScreen(notifyScreen);
        notifyScreen.setParent(parent);

        appContext.context.setLifecycle(notifyScreen);
    }

    /**
     * On success the reply is a Notice: its date is the server time and its title is checked with
     * isCurrentVersion. On an up-to-date version the timer keeps running while user info loads. An
     * old version or any failure finishes the timer and shows a message.
     */
    private void onDailyRewardResponse(TaskResult result) {
        switch (result.getStatus()) {

            case SUCCESS:
                Notice serverTime = (Notice) result.getUser();
                lastRewardTime = serverTime.getDate().getTime();
                // Recomputed on every claim, so computeNextRewardTime uses the skew seen on the
                // latest server reply.
                this.timeOffset = lastRewardTime - System.currentTimeMillis();
                if (appContext.isCurrentVersion(serverTime.getTitle())) {

                    UserInfoLoader loader = new UserInfoLoader();
                    loader.loadUserInfo(appContext.getUserInfo(), new Callback<TaskResult>() {
                        @Override
                        public void accept(TaskResult userResult) {
                            onRewardCheckResponse(userResult);
                        }
                    });

                } else {

                    updateTimer.finish();

                    Log.i(logTag, "the version is too old to get daily reward");
                    showMessage(R.string.no_daily_reward_update);

                    // Opens the update notice with this screen as its parent.
                    openWrappedScreen(NotifyScreenType.UPDATE_APP, this);
                }

                break;

            default:
                updateTimer.finish();
                showSecondaryMessage(R.string.error_connection_server);
        }
    }

    /**
     * For widgets built elsewhere. Unlike registerButton it does not queue the widget in
     * imageLoaders, so initScreen adds the ones that need loading on its own.
     */
    private void bindButton(Widget component, ElementId key, Activatable<Widget> listener) {
        buttonsByKey.put(key, component);

        if (listener != null)
            listener.add(component);
    }

    /**
     * The ad offer is enabled only when sound is true and the counter is below 12. A counter of 4
     * allows it; after a completed ad it reads 12 and does not. This step finishes the timer left
     * running by the eligible branch of onRewardCheckResponse.
     */
    void showDailyRewardState(boolean sound) {
        dailyRewardState.setTapsellAvailable(sound && Long.parseLong(rewardCounter.getText()) < 12);
        stateMachine.setScreen(dailyRewardState);

        updateTimer.finish();
    }

    /**
     * Decides whether the user may claim now. The next eligible time is the last claim time plus
     * TimeUtil.millisUntilNextReward of that time. The claim is allowed only when the server time
     * from the ping is strictly later. Date.compareTo returns 1 only in that case, so equal times
     * are treated as too early.
     */
    private void onRewardCheckResponse(TaskResult result) {
        switch (result.getStatus()) {

            case SUCCESS:

                User currentUser = (User) result.getUser();
                Date lastReportedTime;
                // A user who has never claimed gets epoch 0 as the base for the next eligible
                // time.
                if (currentUser.getLastDailyRewardDate() == null)
                    lastReportedTime = new Date(0);
                else
                    lastReportedTime = currentUser.getLastDailyRewardDate();
                Date userRewardTime = new Date(lastReportedTime.getTime()
                        + TimeUtil.millisUntilNextReward(lastReportedTime.getTime()));
                if (new Date(lastRewardTime).compareTo(userRewardTime) == 1) {


                    try {

                        // Asks the Tapsell SDK whether an ad is available, with
                        // TapsellCheckCallback as the receiver. Any Throwable from the SDK falls
                        // back to showing the reward layout with the ad disabled.
                        DeveloperCtaInterface.getInstance().checkCtaAvalability(3,
                                10,
                                new TapsellCheckCallback(LanpgScreen.this), true, appContext.context);

                    } catch (Throwable throwable) {
                        showDailyRewardState(false);
                        Log.e(logTag, "error while loading tapsell "+throwable.getMessage());
                    }

                    // When the enabled reward button is hidden even though a claim is allowed, the
                    // stored next-reward time is reset to 0 and the navigator reapplies layout
                    // visibility.
                    if (!dailyRewardButton.isVisible()) {

                        appContext.getSettings().putLong(PrefKey.NEXT_DAILY_REWARD, 0L);
                        stateMachine.applyVisibility();

                    }


                } else {

                    // Too early: the next time is stored and the reminder rescheduled before the
                    // layouts reapply visibility, so they see the new value.
                    storeNextRewardTime();
                    stateMachine.applyVisibility();

                    Log.i(logTag, "not the time for daily reward");
                    updateTimer.finish();
                    showSecondaryMessage(R.string.no_daily_reward);
                    appContext.trackEvent(ScreenLabel.LANPG, EventLabel.DAILY_REWARD, "Too Early", 0);

                }
                break;
            default:
                updateTimer.finish();
                showSecondaryMessage(R.string.error_connection_server);
                break;

        }
    }

    /**
     * Order matters here. buttonsByKey must exist before any registerButton or bindButton call,
     * showCoinContainer must run before getCoinContainer is used, and the layouts are built only
     * after every entry is in the map.
     */
    private void initScreen() {

        {
            tutorial = new RecommendationShare();
            buttonsByKey = new HashMap<>();

            // Kept across instances: a queue left from an earlier instance is reused, not reset.
            if (pendingMessages == null)
                pendingMessages = new ArrayList<>();
            touchGroup = new ScrollableContainer<>();
            showCoinContainer();

            dailyRewardButton = new GifView(appContext.itemDao.getArtwork(LanpgElement.DAILY_REWARD_ENABLED.getResourceName()));
            tapsellButton = new GifView(appContext.itemDao.getArtwork(LanpgElement.TAPSELL.getResourceName()));

            // Both animated buttons are scaled here because bindButton, unlike registerButton,
            // does not go through WidgetFactory.
            dailyRewardButton.setScale(ScaleHelper.toPixels(0.8f));


            tapsellButton.setScale(ScaleHelper.toPixels(0.5f));

            imageLoaders.add(dailyRewardButton);
            imageLoaders.add(getCoinContainer());
            imageLoaders.add(tapsellButton);

            Paint rewardCounterPaint = new Paint(appContext.fileStore.getBodyPaint());
            rewardCounterPaint.setTextAlign(Paint.Align.LEFT);
            rewardCounterPaint.setTextSize(ScaleHelper.toPixels(60));

            rewardCounter = new Tooltip(0, 0, false, String.valueOf(4L), rewardCounterPaint);
            cancelButton = new DashedBorderBuilder().setScale(1000.0f, 600.0f).build();

            // confirmButton claims the daily reward and is scaled to 70 by 70 scaled pixels.
            // confirmMessage is a second sprite from the same CONFIRM artwork, stored under
            // CONFIRM_MSG, that advances the prize inbox.
            confirmButton = new ScaledBitmapKey(appContext.itemDao.getArtwork(LanpgElement.CONFIRM.getResourceName()),
                    ScaleHelper.toPixels(70),
                    ScaleHelper.toPixels(70));

            confirmMessage = registerButton(LanpgElement.CONFIRM, ElementId.CONFIRM_MSG, true, true, touchGroup);
            imageLoaders.add(confirmButton);

            // The counter sits in the map so the layouts can place it, but with a null listener it
            // cannot be tapped.
            bindButton(rewardCounter, ElementId.REWARD_COUNTER, null);
            bindButton(getCoinContainer(), ElementId.COIN_CONTAINER, touchGroup);
            bindButton(confirmButton, ElementId.CONFIRM, touchGroup);

            bindButton(tapsellButton, ElementId.TAPSELL, touchGroup);

            bindButton(cancelButton, ElementId.CANCELER, touchGroup);
            bindButton(dailyRewardButton, ElementId.ENABLED_DAILY_REWARD, touchGroup);

            disabledDailyRewardButton = registerButton(LanpgElement.DAILY_REWARD_DISABLED,
                    ElementId.DISABLED_DAILY_REWARD, true, true, touchGroup);


            showcaseButton = registerButton(LanpgElement.SHOWCASE, ElementId.SHOWCASE,
                    true, true, touchGroup);

            chestButton = registerButton(LanpgElement.CHEST, ElementId.CHEST,
                    true, true, touchGroup);


            stageButton = registerButton(LanpgElement.CARTOON, ElementId.STAGE,
                    true, true, touchGroup);

            settingButton = registerButton(LanpgElement.SETTING, ElementId.SETTING,
                    true, true, touchGroup);

            eventButton = registerButton(LanpgElement.EVENT, ElementId.EVENT,
                    true, true, touchGroup);


            inboxButton = registerButton(LanpgElement.INBOX,  ElementId.INBOX,
                    true, true, touchGroup);

            recommendButton = registerButton(LanpgElement.RECOMMEND,  ElementId.RECOMMEND,
                    true, true, touchGroup);

            // Replaces the INBOX entry and the field with an oscillating sprite. The sprite made
            // just above by registerButton stays in touchGroup and imageLoaders, but onTap
            // compares against the field, so only this sprite matches the inbox branch.
            inboxButton=new OscillatingSprite(appContext.itemDao.getArtwork(LanpgElement.INBOX.getResourceName()),10,1);
            bindButton(inboxButton, ElementId.INBOX, touchGroup);
            imageLoaders.add(inboxButton);




            // Decorative sprites: null listener and no feedback, so they only draw.
            backButton = registerButton(LanpgElement.BACK,
                    ElementId.BACKGROUND, false, false, null);


            footerButton = registerButton(LanpgElement.FOOTER,
                    ElementId.FOOTER, false, false, null);

            rewardGuide = registerButton(LanpgElement.REWARD_GUIDE, ElementId.REWARD_GUIDE,
                    false, false, null);
            rewardWindow = registerButton(LanpgElement.REWARD_WINDOW, ElementId.REWARD_WINDOW,
                    false, false, null);

            messageWindow = registerButton(LanpgElement.MESSAGE_WIN, ElementId.MESSAGE_WIN,
                    false, false, null);

            // The layouts receive the finished map. The navigator starts on the main layout.
            mainState = new CoinLayout(buttonsByKey);

            dailyRewardState = new RewardLayout(buttonsByKey);

            inboxState = new MessageLayout(buttonsByKey);

            stateMachine = new ScreenNavigator();
            stateMachine.setScreen(mainState);


            // touchGroup is the only drawable added here; the layouts themselves are drawn through
            // stateMachine in draw.
            touchGroup.addListener(this);
            drawables.add(touchGroup);

        }
    }


    /**
     * Recycles the current background, registers a fresh sprite under BACKGROUND, switches the
     * artwork's storage to StorageLocation.ASSET and loads it. If loading throws, only a log is
     * written, and the map still holds the new sprite that registerButton put there.
     */
    private void reloadBackground() {
        backButton.recycle();
        backButton = registerButton(LanpgElement.BACK,
                ElementId.BACKGROUND, false, false, null);

        FileAsset bg = (FileAsset) artworkCache.getArtwork(LanpgElement.BACK.getResourceName());

        bg.setStorageType(StorageLocation.ASSET);

        backButton.setSource(bg);

        try {
            backButton.load(assetLoader);
            buttonsByKey.put(ElementId.BACKGROUND, backButton);


        } catch (Exception throwable) {
            Log.e(logTag, "cannot download lanpg back");


        }
    }

    /**
     * Saves the user's email and server key to settings and the user file before the network call.
     * Ping then leads to onSyncResponse. onLoad calls this when credentials are present, and
     * onUserFetched calls it after fetching them.
     */
    final void syncAccount() {

        appContext.getSettings().putString(PrefKey.USER_EMAIL, appContext.getUserInfo().getEmail());
        appContext.getSettings().putString(PrefKey.SERVER_KEY, appContext.getUserInfo().getServerKey());
        appContext.saveUserToFile();

        PingClient loader = new PingClient();
        loader.ping(new Callback<TaskResult>() {
            @Override
            public void accept(TaskResult result) {

                onSyncResponse(result);

            }
        });


    }

    /**
     * SEEN_PACKS holds pack names joined by "##"; for example "a##b" gives [a, b]. An empty value
     * gives an empty list, so every pack counts as unseen. The first pack not in the list sets the
     * session's registered flag, and the loop stops there. With no packs nothing is set.
     */
    final void checkUnseenPacks() {
        List<String> seenPackIds;

        //generate the list of pack ids which are seen by user
        // empty list if no one
        String storedValue = appContext.getSettings()
                .getString(PrefKey.SEEN_PACKS, "");
        if (!TextUtils.isEmpty(storedValue))
            seenPackIds = Arrays.asList(storedValue.split("##"));
        else
            seenPackIds = new ArrayList<>();


        for (Pack pack : appContext.getItems()) {


            if (!seenPackIds.contains(pack.getName())) {
                appContext.setRegistered(true);
                break;
            }
        }


    }

    /**
     * Does nothing when the BACKGROUND_MUSIC setting is false (the default is true). The player is
     * created once with looping and kept on the session; later loads only resume it if it is
     * paused. soundEnabled is set only when the player is created. Any exception is logged and the
     * screen carries on.
     */
    private void playBackgroundMusic() {
        try {
            if (appContext.getSettings().getBoolean(PrefKey.BACKGROUND_MUSIC, true)) {
                if (appContext.mediaPlayer == null) {
                    appContext.mediaPlayer = MediaPlayer.create(appContext.context.getApplicationContext(), R.raw.back_music);
                    appContext.mediaPlayer.setLooping(true);
                    appContext.mediaPlayer.start();
                    appContext.soundEnabled = true;
                } else if (!appContext.mediaPlayer.isPlaying()) {
                    appContext.mediaPlayer.start();
                }
            }

        } catch (Exception e) {
            Log.e(logTag, "Problem in playing sound", e);
        }
    }

    // only one message is handled at a time; prize messages are paid out before being marked as read
    private void processNextMessage() {

        // While a prize is in flight, further cancel, confirm or back presses are ignored.
        if (processing == false) {
            if (!pendingMessages.isEmpty()) {
                processing = true;
                // The head is removed before the payment request. onPrizeGiven puts it back at
                // index 0 if payment fails.
                currentMessage = pendingMessages.get(0);
                pendingMessages.remove(0);
                switch (currentMessage.getMessageData().getType()) {

                    case PRIZE:
                        inboxState.setMessage(currentMessage.getMessageData().getText());
                        // The amount is stored as text, so a value that is not a number makes
                        // Long.parseLong throw here. It is scaled down, then scaled up again for
                        // the request.
                        long prize = Dimens.scaleDown(Long.parseLong(currentMessage.getMessageData().getAmount()));
                        updateTimer.begin();
                        final CoinRequester requester = new CoinRequester();
                        requester.addCoin(Dimens.scaleUp(prize), new Callback<TaskResult>() {
                            @Override
                            public void accept(TaskResult result) {
                                onPrizeGiven(result);
                            }
                        });

                        break;

                    // A message that is not a prize is dropped without a request, and processing
                    // is cleared at once.
                    default:
                        stateMachine.setScreen(mainState);
                        processing = false;
                        break;
                }

            } else {
                // Reached when the queue is empty. The inbox layout closes back to the main one
                // with a notice.
                showSecondaryMessage(R.string.inbox_is_empty);
                stateMachine.setScreen(mainState);
            }
        }

    }

    /**
     * Marks currentMessage read on the server. onMessageConsumed handles the reply and may call
     * this once more as its retry.
     */
    final void consumeCurrentMessage() {
        DataLoader loader = new DataLoader();
        loader.markMessageRead(currentMessage.getId(),
                new Callback<TaskResult>() {
                    @Override
                    public void accept(TaskResult result) {
                        onMessageConsumed(result);
                    }
                });

    }


    /**
     * Runs every frame: advances the loading timer and the coin counter animation.
     */
    @Override
    public void update(float delta) {
        updateTimer.update();
        getCoinContainer().updateAnimation();

    }

    /**
     * Reuses a screen from the session registry when one exists. Otherwise it builds one for
     * CHEST, GALLERY, STAGE or SETTING and registers it, then makes it the active lifecycle.
     */
    public void openScreen(Screen screenType) {
        BaseScreen screen = appContext.registry.get(screenType);
        if (screen == null) {

            switch (screenType) {
                case CHEST:
                    screen = new ChestScreen(appContext);
                    break;
                case GALLERY:
                    screen = new GalleryScreen(appContext, DragMode.NONE);
                    break;
                case STAGE:
                    screen = new StageScreen(appContext);
                    break;
                case SETTING:
                    screen = new SettingScreen(appContext);
                    break;
                default:
                    Log.e(logTag, "Undefined screen " + screenType + " in main menu screen");
            }
            appContext.registerScreen(screen);
        }

        appContext.context.setLifecycle(screen);
    }


    @Override
    protected void draw(Canvas2 canvas) {
        // The timer is drawn after the layout so that it appears over it.
        stateMachine.draw(canvas);
        updateTimer.draw(canvas);
    }

    /**
     * Intentionally empty: every action on this screen happens on tap.
     */
    @Override
    public void onPress(Widget component, float x, float y, int pointers) {
    }


    @Override
    public void onTap(Widget component, boolean inside, float x, float y) {
        // Taps released outside the widget are ignored. Each branch matches the widget by identity
        // against a field.
        if (inside) {


            if (component == chestButton) {
                // During the startup sync AppSession.isActive is true, so the chest request goes
                // to updateTimer.start. Otherwise a new ChestScreen is opened at once.
                if (AppSession.isActive)
                    updateTimer.start(Screen.CHEST);

                else {
                    ChestScreen chestScreen = new ChestScreen(appContext);
                    appContext.registerScreen(chestScreen);
                    appContext.context.setLifecycle(chestScreen);
                }

                appContext.trackEvent(ScreenLabel.LANPG, EventLabel.CHEST, null, 0);

            } else if (component == cancelButton) {
                // The cancel area acts by layout: on the reward layout it returns to the main one,
                // and on the inbox layout it moves on to the next prize, the same as the back key.
                if (stateMachine.getCurrentScreen() == dailyRewardState) {
                    stateMachine.setScreen(mainState);
                    appContext.trackEvent(ScreenLabel.LANPG, EventLabel.DAILY_REWARD, "Back", 0);
                } else if (stateMachine.getCurrentScreen() == inboxState) {
                    processNextMessage();

                }
            } else if (component == showcaseButton) {
                ShowCaseScreen showCaseScreen = new ShowCaseScreen(appContext, DragMode.NONE);
                appContext.registerScreen(showCaseScreen);
                appContext.context.setLifecycle(showCaseScreen);
                appContext.trackEvent(ScreenLabel.LANPG, EventLabel.SHOWCASE, null, 0);

            } else if (component == stageButton) {
                StageScreen stageScreen = new StageScreen(appContext);
                appContext.registerScreen(stageScreen);
                appContext.context.setLifecycle(stageScreen);
                appContext.trackEvent(ScreenLabel.LANPG, EventLabel.STAGE, null, 0);

            } else if (component == settingButton) {
                openScreen(Screen.SETTING);
                appContext.trackEvent(ScreenLabel.LANPG, EventLabel.SETTING, null, 0);

            } else if (component == eventButton) {
                // The timer runs until the events arrive. On success the EventScreen is put
                // straight into the registry under EVENT and shown; on failure a notice shows for
                // 3000 ms.
                updateTimer.begin();
                DownloadedEventsHelper eventsHelper = new DownloadedEventsHelper();
                eventsHelper.fetchEvents(new EventsCallback() {
                    @Override
                    public void onResult(boolean success, boolean fromServer, long totalCount, List<Event> items) {
                        updateTimer.finish();
                        if (success) {
                            EventScreen eventScreen = new EventScreen(appContext, totalCount, fromServer, items);
                            appContext.registry.put(Screen.EVENT, eventScreen);
                            appContext.context.setLifecycle(eventScreen);
                        } else
                            showNotice(appContext.context.getString(R.string.error_connection_server), 3000L);

                    }
                });
                appContext.trackEvent(ScreenLabel.LANPG, EventLabel.EVENT, null, 0);

            } else if (component == inboxButton) {
                // The inbox button is made visible only in onInboxFetched after currentMessage was
                // set from a non-empty queue.
                inboxState.setMessage(currentMessage.getMessageData().getText());
                stateMachine.setScreen(inboxState);

            } else if (component == confirmMessage) {
                processNextMessage();
            }
            else if (component == confirmButton) {
                // Claims the amount shown in rewardCounter (4, or 12 after an ad) with the
                // DAILY_REWARD reason. onCoinReceived finishes the timer.
                updateTimer.begin();

                CoinRequester loader2 = new CoinRequester();
                loader2.addCoinWithReason(Dimens.scaleUp(Long.parseLong(rewardCounter.getText())),
                        RewardType.DAILY_REWARD, new Callback<TaskResult>() {
                            @Override
                            public void accept(TaskResult result) {
                                onCoinReceived(result);
                            }
                        });

                appContext.trackEvent(ScreenLabel.LANPG, EventLabel.DAILY_REWARD, "Receive", 0);

            } else if (component == dailyRewardButton) {

                // The enabled and the disabled reward buttons both start the same claim. The
                // server check decides whether the claim is allowed.
                claimDailyReward();

            } else if (component == disabledDailyRewardButton) {
                claimDailyReward();
            } else if (component == tapsellButton) {

                // Asks the Tapsell SDK to show an ad.
                DeveloperCtaInterface.getInstance().showNewCta(3, 10, appContext.context);
                appContext.trackEvent(ScreenLabel.LANPG, EventLabel.DAILY_REWARD, "Tapsell", 0);

            } else if (component == getCoinContainer()) {
                openCoinScreen();
                appContext.trackEvent(ScreenLabel.ENTER_COIN, EventLabel.CLICK,
                        ActionLabel.LANPG.getLabel(), 0);
            } else if (component == recommendButton) {

                appContext.trackEvent(ScreenLabel.LANPG, EventLabel.RECOMMENDATION, null, 0);
                tutorial.share();
            }


        }
    }

    /**
     * The coins are added only when the ad was available and completed and value is positive. Then
     * 8 is added to the counter (4 becomes 12), and the ad button, guide and offer are turned off
     * so the bonus is not granted twice before the counter is reset.
     */
    @Override
    public void onResult(boolean available, boolean completed, int value) {

        if (available & completed) {
            if (value > 0) {
                long coin = Long.parseLong(rewardCounter.getText()) + 8L;
                rewardCounter.setText(String.valueOf(coin));
                tapsellButton.setVisible(false);
                rewardGuide.setVisible(false);
                dailyRewardState.setTapsellAvailable(false);

            } else
                showSecondaryMessage(R.string.tapsell_watch_incomplete);

        } else
            showSecondaryMessage(R.string.tapsell_not_available);
    }

    /**
     * Recycles the shared tag bitmap only if it exists and is still live; onLoad decodes it again
     * on the next load.
     */
    @Override
    protected void releaseResources() {
        if (newTagBitmap != null && !newTagBitmap.isRecycled())
            newTagBitmap.recycle();
    }


    @Override
    public Screen getScreenType() {
        return Screen.LANPG;
    }


    @Override
    public void onBackPressed() {
        // On the main layout the back key ends the whole process with System.exit(0). On the other
        // layouts it returns to the main one or advances the inbox, as the cancel area does.
        if (stateMachine.getCurrentScreen() == mainState) {

            //if you are on main state and you hit the back button,
            // you should exit the application
            System.exit(0);

        } else if (stateMachine.getCurrentScreen() == dailyRewardState) {
            stateMachine.setScreen(mainState);
            appContext.trackEvent(ScreenLabel.LANPG, EventLabel.DAILY_REWARD, "Back", 0);
        } else if (stateMachine.getCurrentScreen() == inboxState) {
            processNextMessage();

        }

    }

    /**
     * Loads the user's messages and passes them to onInboxFetched. onLoad calls it while the inbox
     * is not yet ready, and checkVersion calls it after the version check passes.
     */
    public void fetchInbox() {

        DataLoader loader = new DataLoader();
        loader.loadMessages(new Callback<TaskResult>() {
            @Override
            public void accept(TaskResult result) {
                onInboxFetched(result);
            }
        });
    }


    /**
     * Estimates the server "now" as local time plus timeOffset and stores it in lastRewardTime. It
     * returns a local-clock time: local now plus the wait computed from the server time. For
     * example, offset 500 and local 1,000,000 give server now 1,000,500; a 3,600,000 ms wait
     * returns 4,600,000.
     */
    public long computeNextRewardTime() {
        this.lastRewardTime = System.currentTimeMillis() + timeOffset;

        return TimeUtil.millisUntilNextReward(lastRewardTime) + System.currentTimeMillis();
    }

    // The next reward time, and the daily-reward reminder (alarm 300) set for it
    private void storeNextRewardTime() {
        // Both keys get the same value. Callers are the too-early branch of onRewardCheckResponse
        // and a successful claim in onCoinReceived.
        long next = computeNextRewardTime();
        appContext.getSettings().putLong(PrefKey.NEXT_DAILY_REWARD, next);
        appContext.getSettings().putLong(PrefKey.NEXT_DAILY_R_NOTIF, next);
        new NotificationHelper(appContext.context).scheduleAlarm(300, next);
    }

    /**
     * Runs each time the screen becomes active: registers this screen with ScreenHolder, refreshes
     * the background and footer, starts music, maybe runs the startup sync, decodes the tag
     * bitmap, fetches the inbox if needed and checks the recommendation reward.
     */
    @Override
    protected void onLoad() {

        ScreenHolder.setInstance(this);
        showCoinContainer();
        stateMachine.applyVisibility();

        // If the background artwork is cacheable and its file exists in storage, reloadBackground
        // loads it. Otherwise a fresh sprite is built and loaded, and any exception falls back to
        // reloadBackground.
        if (((FileAsset) artworkCache.getArtwork(LanpgElement.BACK.getResourceName())).isCacheable() &&
                new File(assetLoader.getStorage().getFileName(
                        artworkCache.getArtwork(LanpgElement.BACK.getResourceName()))).exists()) {
            reloadBackground();


        } else {

            try {
                backButton.recycle();

                backButton = null;


                backButton = createButton(LanpgElement.BACK,
                        false, false);
                backButton.load(assetLoader);
                buttonsByKey.put(ElementId.BACKGROUND, backButton);

            } catch (Exception throwable) {

                reloadBackground();

            }
        }
        // The footer is rebuilt only when its revision or path no longer matches the artwork
        // cache. The new sprite is placed at y 431 in scaled pixels and put into the map under
        // FOOTER.
        if (((FileAsset) footerButton.getSource()).getRevision() != ((FileAsset) artworkCache.getArtwork(LanpgElement.FOOTER.getResourceName())).getRevision() ||
                !footerButton.getSource().getPath().equals(artworkCache.getArtwork(LanpgElement.FOOTER.getResourceName()).getPath())) {

            footerButton.recycle();

            footerButton = null;


            footerButton = createButton(LanpgElement.FOOTER,
                    false, false);

            try {
                footerButton.load(assetLoader);
            } catch (Exception e) {

                Log.e(logTag, "error in init footer image in lanpg screen for update");
            }

            footerButton.setY(ScaleHelper.toPixels(431.0f));
            buttonsByKey.put(ElementId.FOOTER, footerButton);

        }

        playBackgroundMusic();

        // The startup sync runs only while no sync is active or loaded, fewer than 15 have run in
        // the session, and no data request has succeeded (isDirty). Failure callbacks clear
        // isActive and isLoaded, so a later load can try again.
        if (!AppSession.isActive
                && !AppSession.isLoaded && AppSession.getHitCount() < 15
                && !AppSession.isDirty) {

            // Every current pack name is added to the session's pending ids before the sync
            // starts.
            for (Pack pack : appContext.getItems())
                appContext.getPendingIds().add(pack.getName());

            AppSession.isActive = true;
            AppSession.isLoaded = true;


            // Credentials count as missing when the user, email or server key is null or blank
            // after trim; then user data is fetched first.
            if (appContext.getUserInfo() == null || appContext.getUserInfo().getEmail() == null
                    || TextUtils.isEmpty(appContext.getUserInfo().getEmail().trim())
                    || appContext.getUserInfo().getServerKey() == null
                    || TextUtils.isEmpty(appContext.getUserInfo().getServerKey().trim())) {
                //getting the user data
                appContext.fetchUserData(new Callback<TaskResult>() {
                    @Override
                    public void accept(TaskResult result) {
                        onUserFetched(result);
                    }
                });
            } else {


                syncAccount();
            }
            // Counted whether or not the requests later succeed, so at most 15 attempts happen
            // while the counter stays below that limit.
            AppSession.incrementHitCount();
        }

        // decode the tag drawn on new packs
            CacheKey fileAsset = appContext.itemDao.getArtwork(LanpgElement.NEW_PACK_TAG.getResourceName());
            try {
                newTagBitmap = BitmapDecoder.decodeSized(fileAsset, appContext.context,
                        (int) ScaleHelper.toPixels(55), (int) ScaleHelper.toPixels(55));
            } catch (Exception e) {
                Log.i(logTag, "error in initializing new Tag " + e.getMessage(), e);
            }

        // isReady is set only by a successful fetch, so a failed inbox load is retried on the next
        // onLoad.
        if (!AppSession.isReady)
            fetchInbox();

        // Hides the recommend button once the recommendation reward call reports success.
        tutorial.claimReward(updateTimer, this, new Callback<TaskResult>() {
            @Override
            public void accept(TaskResult result) {
                if (result.getStatus() == ResultCode.SUCCESS)
                    recommendButton.setVisible(false);
            }
        }, null, null);

        appContext.trackAppView(ActionLabel.LANPG);
    }

    /**
     * On success the inbox is marked ready, so onLoad stops refetching. The old queue is cleared
     * only when the server returned at least one message, so an empty reply keeps whatever was
     * queued. Messages with null data are skipped. A non-empty queue shows the inbox button with
     * its head message and hides the recommend button; a failure is only logged.
     */
    private void onInboxFetched(TaskResult result) {

        switch (result.getStatus()) {

            case SUCCESS:
                AppSession.isReady = true;
                UserMessageList messages = (UserMessageList) result.getUser();
                // keep only the prize messages
                if (!messages.getUserMessages().isEmpty()) {
                    if (pendingMessages != null && !pendingMessages.isEmpty()) {
                        pendingMessages.clear();
                    }
                    for (UserMessage message : messages.getUserMessages()) {
                        if (message.getMessageData() != null) {
                            if (message.getMessageData().getType() == MessageType.PRIZE)
                                pendingMessages.add(message);
                        }
                    }
                }

                if (!pendingMessages.isEmpty()) {
                    // The head is only read here, not removed; processNextMessage removes it when
                    // it is paid.
                    currentMessage = pendingMessages.get(0);

                    inboxState.setMessage(currentMessage.getMessageData().getText());
                    inboxButton.setVisible(true);
                    recommendButton.setVisible(false);
                }

                break;
            default:
                Log.e(logTag, "error occurred in getting message ");
                break;
        }

    }

    /**
     * On success the server's id holder, scaled down, is the coin amount added to the user. The
     * timer keeps running until marking the message read is done. On failure the message goes back
     * to the head of the queue, the main layout returns and processing is cleared, so the prize
     * can be tried again.
     */
    private void onPrizeGiven(TaskResult result) {
        switch (result.getStatus()) {
            case SUCCESS:
                long coin = Dimens.scaleDown(((IdHolder) result.getUser()).getId());
                //update the user's coins
                appContext.getUserInfo().addCoins(coin);
                consumeCurrentMessage();
                break;

            default:
                Log.e(logTag, "error in giving the prize to user");
                updateTimer.finish();
                // noticing the user that the prize couldn't be rewarded
                showMessage(R.string.error_server);
                pendingMessages.add(0, currentMessage);
                stateMachine.setScreen(mainState);
                processing = false;
                break;
        }
    }

    /**
     * Finishes the prize flow. NOT_FOUND or UNAUTHORIZED ends it without animation. SUCCESS
     * animates the user's earned coins and returns to the main layout only when no prizes remain;
     * otherwise the inbox layout stays for the next confirm. Any other status takes one retry.
     */
    private void onMessageConsumed(TaskResult result) {
        switch (result.getStatus()) {

            case NOT_FOUND:
            case UNAUTHORIZED:
                Log.e(logTag, "error in reading the message error = "
                        + result.getStatus());
                //user is not authorized or the message is not found
                updateTimer.finish();
                retryCount = 0;
                processing = false;

                break;

            case SUCCESS:
                updateTimer.finish();
                if (pendingMessages.isEmpty()) {
                    stateMachine.setScreen(mainState);
                }
                animateCoins(appContext.getUserInfo().getCoinsEarned());
                retryCount = 0;
                processing = false;
                break;
            default:
                // retry once before giving up
                if (retryCount < 1) {
                    retryCount++;
                    consumeCurrentMessage();
                } else {
                    Log.e(logTag, "error in reading the message");

                    if (currentMessage.getMessageData().getType() == MessageType.PRIZE) {
                        updateTimer.finish();
                        animateCoins(appContext.getUserInfo().getCoinsEarned());
                    } else
                        updateTimer.finish();


                    retryCount = 0;
                    processing = false;
                }
                break;
        }
    }

    /**
     * The timer is finished first for both outcomes. On success the amount the server returns is
     * credited and animated, the next reward time is stored and the counter goes back to "4". Both
     * outcomes return to the main layout.
     */
    private void onCoinReceived(TaskResult result) {
        updateTimer.finish();
        switch (result.getStatus()) {
            case SUCCESS:
                long coin = Dimens.scaleDown(((IdHolder) result.getUser()).getId());

                appContext.getUserInfo().addCoins(coin);
                animateCoins(coin);
                storeNextRewardTime();
                stateMachine.setScreen(mainState);
                rewardCounter.setText(String.valueOf(4L));

                break;

            default:
                stateMachine.setScreen(mainState);
                showSecondaryMessage(R.string.error_coin_transaction);
                break;
        }
    }

    /**
     * Success moves on to syncAccount. Every other status clears isActive and isLoaded so a later
     * onLoad can retry, and shows a notice for 1000 ms. UNAUTHORIZED also clears the stored user.
     */
    private void onUserFetched(TaskResult result) {
        if (result.getStatus() == ResultCode.SUCCESS) {

            syncAccount();

        } else if (result.getStatus() == ResultCode.NETWORK_ERROR) {

            AppSession.isActive = false;
            AppSession.isLoaded = false;

            showNotice(appContext.context.getApplicationContext()
                    .getString(R.string.error_connection), 1000L);

        } else if (result.getStatus() == ResultCode.UNAUTHORIZED) {
            AppSession.isActive = false;
            AppSession.isLoaded = false;

            showNotice(appContext.context.getApplicationContext()
                    .getString(R.string.login_expired), 1000L);
            appContext.clearUser();
        } else {
            AppSession.isActive = false;
            AppSession.isLoaded = false;

            showNotice(appContext.context.getApplicationContext()
                    .getString(R.string.error_server), 1000L);
        }
    }

    /**
     * The version test uses the Notice title. An outdated version, unless AppSession.isEnabled is
     * set, clears the sync flags and shows the update notice with the registry's splash screen as
     * its parent. Otherwise it requests data with onSeenPacksLoaded and onTapsellChecked as
     * callbacks and fetches the inbox.
     */
    private void checkVersion(final Notice notice) {


        if (!appContext.isCurrentVersion(notice.getTitle()) && !AppSession.isEnabled) {
            AppSession.isActive = false;

            AppSession.isLoaded = false;

            openWrappedScreen(NotifyScreenType.UPDATE_APP,
                    appContext.registry.get(Screen.SPLASH));


        } else {

            //checking new pack if any
            requestData(true, onSeenPacksLoaded, onTapsellChecked);

            fetchInbox();


        }

    }

    /**
     * Mirrors onUserFetched: success passes the Notice from the sync reply to checkVersion, and
     * each failure clears the sync flags and shows the matching notice. UNAUTHORIZED also clears
     * the stored user.
     */
    private void onSyncResponse(TaskResult result) {
        if (result.getStatus() == ResultCode.SUCCESS) {

            checkVersion(((Notice) result.getUser()));

        } else if (result.getStatus() == ResultCode.NETWORK_ERROR) {

            AppSession.isActive = false;
            AppSession.isLoaded = false;

            showNotice(appContext.context.getApplicationContext()
                    .getString(R.string.error_connection), 1000L);

        } else if (result.getStatus() == ResultCode.UNAUTHORIZED) {
            AppSession.isActive = false;
            AppSession.isLoaded = false;

            showNotice(appContext.context.getApplicationContext()
                    .getString(R.string.login_expired), 1000L);
            appContext.clearUser();
        } else {
            AppSession.isActive = false;
            AppSession.isLoaded = false;

            showNotice(appContext.context.getApplicationContext()
                    .getString(R.string.error_server), 1000L);
        }
    }

}
