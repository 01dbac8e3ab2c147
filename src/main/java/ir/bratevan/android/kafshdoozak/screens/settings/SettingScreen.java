/*
 * Builds and runs the settings screen: a non-horizontal, non-cyclic snapping panel holding the
 * sound toggles and the contact, about, recommend and login or logout buttons, plus a separate
 * previous button that returns to the LANPG screen. Preferences are read into musicOn, guideOn and
 * clickOn in setup and again in onLoad, which also syncs the toggles, makes sure the shared
 * background MediaPlayer exists and rebuilds the login button. Taps on the panel reach onTap,
 * which sends sound taps to SoundOptions and then toggleSetting, and other buttons to screens, an
 * email chooser or sharing. releaseResources reports changed settings to analytics and frees the
 * player when music is off.
 */
package ir.bratevan.android.kafshdoozak.screens.settings;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.entity.ArtworkCache;
import ir.bratevan.android.kafshdoozak.screen.Screen;
import ir.bratevan.android.kafshdoozak.screens.about.AboutScreen;
import ir.bratevan.android.kafshdoozak.screens.auth.AuthScreen;
import ir.bratevan.android.kafshdoozak.screens.editprofile.EditProfileScreen;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.BaseScreen;
import ir.bratevan.android.kafshdoozak.util.analytic.ActionLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.android.kafshdoozak.util.network.ResultCode;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefsStore;
import ir.bratevan.android.kafshdoozak.util.screen.RecommendationShare;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.core.callback.Callback;
import ir.bratevan.frameroid.core.sound.SoundManager;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.engine.input.ClickCallback;
import ir.bratevan.frameroid.render.Lifecycle;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.sprite.BitmapSprite;
import ir.bratevan.frameroid.sprite.ImageSprite;
import ir.bratevan.frameroid.sprite.Loadable;
import ir.bratevan.frameroid.sprite.ScrollableContainer;

import java.io.IOException;

/**
 * Setting screen
 */

public class SettingScreen extends BaseScreen implements ClickCallback<Loadable> {
    static final String TAG = SettingScreen.class.getName();
    final Renderer scene;
    final AppSession app;
    /**
     * Turns SettingButton keys into cache keys; it is assigned in the constructor and again in
     * setup, both times from app.itemDao.
     */
    private ArtworkCache skin;
    private SettingPanel<Loadable> panel;
    private BitmapSprite backButton;
    private BitmapSprite letterButton;
    private BitmapSprite aboutButton;
    private BitmapSprite authButton;
    private RecommendationShare ratingHelper;
    private SoundOptions soundOptions;
    private ToggleButton soundToggle;
    private ToggleButton musicToggle;
    private ToggleButton narrToggle;
    private PrefsStore prefs;
    /**
     * Current preference values; toggleSetting flips them and writes them to prefs at once, and
     * onLoad reloads them from prefs.
     */
    private boolean musicOn;
    private boolean guideOn;
    private boolean clickOn;
    /**
     * Set only when music or narration is flipped after the last onLoad, so releaseResources
     * reports just the settings that changed; onLoad clears them.
     */
    private boolean musicChanged;
    private boolean guideChanged;
    /**
     * Set in refreshLoginButton; decides whether a tap on authButton opens profile editing or
     * sign-in.
     */
    private boolean loggedIn;
    /**
     * Holds only previousButton, which is drawn and tapped apart from the panel's items, at the
     * position set in setup.
     */
    private ScrollableContainer<BitmapSprite> buttonList;
    BitmapSprite previousButton;
    BitmapSprite recommendButton;


    public SettingScreen(AppSession app) {
        super(app);

        this.scene = app.context;
        this.app = app;
        this.skin = app.itemDao;
        // All sprites, toggles and the panel are built once here; onLoad later refreshes their
        // state.
        setup();
    }

    /**
     * Only the artwork keys are looked up here; the bitmaps are decoded when the toggle's load
     * runs.
     */
    private ToggleButton createToggle(SettingButton onKey, SettingButton offKey, boolean state) {
        CacheKey onImage = skin.getArtwork(onKey.getKey());
        CacheKey offImage = skin.getArtwork(offKey.getKey());
        return new ToggleButton(onImage, offImage, state);
    }

    /**
     * View buttons become ImageSprite and the rest BitmapSprite; feedback is then set explicitly
     * on either kind, and each result is added to imageLoaders.
     */
    private BitmapSprite createButton(SettingButton key, boolean addFeedback, boolean isViewButton) {
        BitmapSprite b;
        CacheKey img = skin.getArtwork(key.getKey());
        if (isViewButton) {
            b = new ImageSprite(img);
        } else {
            b = new BitmapSprite(img, addFeedback);
        }
        b.setFeedbackEnabled(addFeedback);
        imageLoaders.add(b);
        return b;

    }


    private void setup() {

        skin = app.itemDao;
        prefs = app.getSettings();
        ratingHelper = new RecommendationShare();

        musicOn = prefs.getBoolean(PrefKey.BACKGROUND_MUSIC, true);
        guideOn = prefs.getBoolean(PrefKey.GUIDE_VOICE, true);
        clickOn = prefs.getBoolean(PrefKey.CLICK_SOUND, true);

        panel = new SettingPanel<>(
                ScaleHelper.toPixels(0.0F),
                ScaleHelper.toPixels(0.0F),
                ScaleHelper.toPixels(1000.0F),
                ScaleHelper.toPixels(600.0F),
                ScaleHelper.toPixels(563.0F),
                ScaleHelper.toPixels(122.0F),
                scene,
                false,
                false,
                ScaleHelper.toPixels(8.0F));
        buttonList = new ScrollableContainer<>();
        backButton = createButton(SettingButton.BACK, false, false);

        letterButton = createButton(SettingButton.LETTER, false, false);
        aboutButton = createButton(SettingButton.ABOUT, false, false);

        // The gift artwork is shown while the reward is unclaimed; onLoad switches it to RECOMMEND
        // once claimReward succeeds.
        recommendButton = createButton(ratingHelper.isRewarded() ? SettingButton.RECOMMEND : SettingButton.RECOMMEND_GIFT
        , true, true);

        this.previousButton = createButton(SettingButton.PREVIOUS, true, true);


        //SOUNDS
        musicToggle = createToggle(SettingButton.MUSIC_ON, SettingButton.MUSIC_OFF, musicOn);
        narrToggle = createToggle(SettingButton.NARR_ON, SettingButton.NARR_OFF, musicOn);
        soundToggle = createToggle(SettingButton.SOUND_ON, SettingButton.SOUND_OFF, musicOn);
        // The toggles are passed in the order music, sound, narration, which is also their
        // left-to-right order inside SoundOptions.
        soundOptions = new SoundOptions(skin.getArtwork(SettingButton.SOUNDS_CONTAINER.getKey()),
                musicToggle, soundToggle, narrToggle);


        previousButton.setPosition(ScaleHelper.toPixels(12.0F), ScaleHelper.toPixels(508.0F));
        buttonList.add(previousButton);
        // Panel order is sound options, letter, about, recommend; refreshLoginButton appends the
        // login or logout button later, so it comes last.
        panel.addItem(soundOptions);
        panel.addItem(letterButton);
        panel.addItem(aboutButton);
        panel.addItem(recommendButton);
        // The screen itself receives panel taps through onTap below.
        panel.addTouchListener(this);

        buttonList.addListener(new ClickCallback<BitmapSprite>() {
            @Override
            public void onPress(BitmapSprite byKey, float pX, float pY, int button) {
            }

            @Override
            public void onTap(BitmapSprite byKey, boolean isPressed, float pX, float pY) {
                // Goes to the LANPG screen already stored in the registry, the same target as
                // onBackPressed.
                if (byKey == previousButton) {
                    Lifecycle n = app.registry.get(Screen.LANPG);
                    app.context.setLifecycle(n);
                }
            }
        });
        imageLoaders.add(backButton);
        imageLoaders.add(soundOptions);
        imageLoaders.add(panel);

        drawables.add(buttonList);
        drawables.add(panel);
        app.trackAppView(ActionLabel.SETTING);
    }

    /**
     * Rebuilds the auth button on each call: the old one is removed from the panel, then LOG_OUT
     * is used if the user info reports registered or basic registered, or the IS_REGISTERED
     * preference is true, and LOG_IN otherwise. The panel is then loaded again with the scene so
     * the new button gets its image.
     */
    private void refreshLoginButton() {
        if (authButton != null) {
            panel.removeItem(authButton);
            authButton = null;
        }
        if (app.getUserInfo().isRegistered() || app.getSettings().getBoolean(PrefKey.IS_REGISTERED, false) || app.getUserInfo().isBasicRegistered()) {
            authButton = createButton(SettingButton.LOG_OUT, false, false);
            loggedIn = true;
        } else {
            authButton = createButton(SettingButton.LOG_IN, false, false);
            loggedIn = false;
        }
        panel.addItem(authButton);
        panel.load(scene);
    }

    /**
     * Acts on the toggle SoundOptions recorded for the last tap; if the tap hit no toggle,
     * selected is null and nothing changes. Each branch flips the matching flag and writes it to
     * prefs immediately.
     */
    private void toggleSetting() {
        ToggleButton selected = soundOptions.getSelected();
        if (selected == musicToggle) {
            musicOn = !musicOn;
            prefs.putBoolean(PrefKey.BACKGROUND_MUSIC, musicOn);
            // The player is only paused here, not released; releaseResources frees it if music is
            // still off when the screen is released.
            if (musicOn) {
                app.mediaPlayer.start();
            } else {
                app.mediaPlayer.pause();
            }
            musicChanged = true;
        } else if (selected == soundToggle) {
            clickOn = !clickOn;
            prefs.putBoolean(PrefKey.CLICK_SOUND, clickOn);
            // Turning clicks on reinitialises SoundManager from the app assets before marking it
            // ready; if that fails the error is only logged, while the preference has already been
            // saved as on.
            if (clickOn) {
                try {
                    SoundManager.getInstance().init(app.context.getAssets());
                    SoundManager.setReady(clickOn);
                } catch (IOException e) {
                    Log.e(TAG, "error in init SoundPlayer", e);
                }

            } else {
                SoundManager.setReady(false);
                SoundManager.getInstance().release();

            }
        } else if (selected == narrToggle) {
            // Narration has no immediate effect here; only the preference and the change flag are
            // updated.
            guideOn = !guideOn;
            prefs.putBoolean(PrefKey.GUIDE_VOICE, guideOn);
            guideChanged = true;
        }
    }

    @Override
    public void update(float delta) {
        updateTimer.update();
        // The half extent is set from the current screen height on every frame, before the panel
        // updates.
        panel.setHalfExtent(app.context.getGeometry().getHeight());
        panel.update(app.context.getSettings());
    }

    @Override
    protected void draw(Canvas2 canvas) {
        // backButton draws on the canvas passed in, while the list and panel draw on the scene's
        // canvas; updateTimer is drawn last, so it appears on top.
        backButton.draw(canvas);
        buttonList.draw(scene.getCanvas());
        panel.draw(scene.getCanvas());
        updateTimer.draw(canvas);
    }

    @Override
    public void onPress(Loadable byKey, float pX, float pY, int button) {
    }

    @Override
    public void onTap(Loadable byKey, boolean isPressed, float pX, float pY) {
        // Only press events act; release events are ignored for every item.
        if (isPressed) {
            if (byKey == soundOptions) {
                // This call sets the selected toggle and flips its image, and toggleSetting then
                // reads that selection, so the two calls must stay in this order.
                soundOptions.onTap(true, pX, pY);
                toggleSetting();
            } else if (byKey == letterButton) {
                try {
                    // The mail body holds the app version, Android release, brand, manufacturer
                    // and model; any exception while building or launching the chooser is logged
                    // and the screen stays as it is.
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@mail.example"});
                    emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<font " +
                            "color=#e0e0e0>"
                            + app.getVersionName() + " - " + Build.VERSION.RELEASE + " - " +
                            Build.BRAND + " - " +
                            Build.MANUFACTURER + " - " +
                            Build.MODEL + "</><br/><br/>"));
                    app.context.startActivity(Intent.createChooser(emailIntent, app.context.getString(R.string.send_letter)));
                    app.trackEvent(ScreenLabel.SETTING, EventLabel.CONTACT_US, null, 0L);
                } catch (Exception e) {
                    Log.e(TAG, "problem in directing user to email app", e);
                }


            } else if (byKey == aboutButton) {
                // A new AboutScreen is built on every tap instead of being taken from the
                // registry.
                AboutScreen n = new AboutScreen(app);
                app.context.setLifecycle(n);
                app.trackEvent(ScreenLabel.SETTING, EventLabel.ABOUT_US, null, 0L);

            } else if (byKey == authButton) {
                // The event label is "profile" for a logged-in user and "in" otherwise, matching
                // the branch taken below.
                app.trackEvent(ScreenLabel.SETTING, EventLabel.SIGN, loggedIn ? "profile" : "in", 0L);
                if (loggedIn) {
                    // The profile and auth screens are cached in the registry: each is looked up
                    // first, then created and stored only if it is missing.
                    BaseScreen profile = app.registry.get(Screen.EDIT_USER);
                    if (profile == null) {
                        profile = new EditProfileScreen(app);
                        app.registry.put(Screen.EDIT_USER, profile);
                    }
                    app.context.setLifecycle(profile);
                } else {
                    BaseScreen p = app.registry.get(Screen.AUTH1);
                    if (p == null) {
                        p = new AuthScreen(app);
                        app.registry.put(Screen.AUTH1,p);
                    }
                    app.context.setLifecycle(p);
                    app.reset();
                }

            } else if (byKey == recommendButton) {
                // The label is read before share, so it shows whether the reward had already been
                // claimed when the tap happened.
                app.trackEvent(ScreenLabel.SETTING,EventLabel.RECOMMENDATION,
                        ratingHelper.isRewarded() ? "not First Time" : "First Time", 0L);
                ratingHelper.share();
            }
        }

    }

    @Override
    protected void releaseResources() {
        panel.resetScroll();
        // Analytics go out only for settings flipped since the last onLoad, each with its final On
        // or Off value.
        if (musicChanged)
            app.trackEvent(ScreenLabel.SETTING,EventLabel.MUSIC,musicOn ? "On" : "Off", 0L);
        if (guideChanged)
            app.trackEvent(ScreenLabel.SETTING,EventLabel.GUIDE, guideOn ? "On" : "Off", 0L);
        try {
            // background music is released only when it is switched off
            if (app.mediaPlayer != null) {
                if (!musicOn) {
                    app.mediaPlayer.stop();
                    app.mediaPlayer.release();
                    // Setting the field to null makes onLoad create a fresh player the next time
                    // it runs.
                    app.mediaPlayer = null;
                }

            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    @Override
    public Screen getScreenType() {
        return Screen.SETTING;
    }

    @Override
    public void onBackPressed() {
        // Same destination as the previous button.
        Lifecycle n = app.registry.get(Screen.LANPG);
        app.context.setLifecycle(n);
    }

    @Override
    protected void onLoad() {
        // Preferences are read again on every load, and each toggle is then set from its own
        // preference, replacing the initial states given in setup.
        musicOn = prefs.getBoolean(PrefKey.BACKGROUND_MUSIC, true);
        guideOn = prefs.getBoolean(PrefKey.GUIDE_VOICE, true);
        clickOn = prefs.getBoolean(PrefKey.CLICK_SOUND, true);
        musicToggle.setOn(musicOn);
        narrToggle.setOn(guideOn);
        soundToggle.setOn(clickOn);
        musicChanged = false;
        guideChanged = false;
        try {
            // The shared player is created only when it is missing, for example after
            // releaseResources freed it; it loops and starts only when music is on.
            if (app.mediaPlayer == null) {
                app.mediaPlayer = MediaPlayer.create(app.context.getApplicationContext(), R.raw.back_music);
                app.mediaPlayer.setLooping(true);
                if (musicOn)
                    app.mediaPlayer.start();
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "" + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
        // Outside the try, so an exception from player creation does not skip the login button refresh.
        refreshLoginButton();
        // This runs on every load while the reward is unclaimed.
        if (!ratingHelper.isRewarded()) {
            ratingHelper.claimReward(updateTimer, this, new Callback<TaskResult>() {
                @Override
                public void accept(TaskResult result) {
                    if (result.getStatus() == ResultCode.SUCCESS) {
                        // On success the recommend button switches to the plain artwork: its
                        // source is replaced, the old bitmap is recycled and the new one is
                        // loaded, and a load failure is only logged.
                        recommendButton.setSource(app.itemDao.getArtwork(SettingButton.RECOMMEND.getKey()));
                        recommendButton.recycle();
                        try {
                            recommendButton.load(scene);
                        } catch (Exception e) {
                            Log.e(TAG, "error in initializing image");
                        }
                    }
                }
            }, null, null);
        }
    }
}
