/*
 * Plays a saved animation full screen with overlay controls and lets the user rename, delete,
 * export or share it. The mode field, changed only through setMode, decides which sprites are
 * visible, which overlay draw paints and which touch listeners are registered; sprite taps arrive
 * in onTap from sceneNodes and are matched by reference. update advances the NavAnimationPlayer
 * each frame, shows the controls once playback finishes and hides them after four seconds without
 * interaction. The constructor runs initViews, which builds and places every sprite and enters
 * NORMAL; onLoad then starts or resumes the controller, and stop and release free it. Confirmed
 * renames and deletes save or remove files through GalleryScreen and then return to the gallery.
 */
package ir.bratevan.android.kafshdoozak.screens.edit;

import static ir.bratevan.frameroid.core.ScaleHelper.toPixels;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.entity.ArtworkCache;
import ir.bratevan.android.kafshdoozak.screen.Screen;
import ir.bratevan.android.kafshdoozak.screens.gallery.GalleryScreen;
import ir.bratevan.android.kafshdoozak.screens.showcase.DragMode;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.BaseScreen;
import ir.bratevan.android.kafshdoozak.util.analytic.ActionLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.android.kafshdoozak.util.animation2.AnimationItem;
import ir.bratevan.android.kafshdoozak.util.animation2.AnimationRepository;
import ir.bratevan.android.kafshdoozak.util.keyboard.KeyboardSet;
import ir.bratevan.android.kafshdoozak.util.animation3.NavAnimationPlayer;
import ir.bratevan.android.kafshdoozak.util.animation3.PlayState;
import ir.bratevan.android.kafshdoozak.util.screen.CtaChecker;
import ir.bratevan.android.kafshdoozak.util.share.ShareSender;
import ir.bratevan.android.kafshdoozak.util.sprite.FontType;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.Spinner;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Lifecycle;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.storage.Settings;
import ir.bratevan.frameroid.engine.input.ClickCallback;
import ir.bratevan.frameroid.engine.input.ItemContainer;
import ir.bratevan.frameroid.sprite.BitmapSprite;
import ir.bratevan.frameroid.sprite.DashedBorder;
import ir.bratevan.frameroid.sprite.DashedBorderBuilder;
import ir.bratevan.frameroid.sprite.ImageSprite;
import ir.bratevan.frameroid.sprite.ScrollableContainer;
import ir.bratevan.frameroid.sprite.SlideMessage;
import ir.bratevan.frameroid.ui.keyboard.KeyboardLayout;
import ir.bratevan.frameroid.ui.keyboard.KeyboardListener;

public class PlayerScreen extends BaseScreen implements ClickCallback<ItemContainer>, KeyboardListener {


    private static final String TAG = PlayerScreen.class.getName();
    /**
     * Gallery whose slider is refreshed after a delete; openGallery switches to the registered
     * gallery, not necessarily this instance.
     */
    private final GalleryScreen parentScreen;
    AppSession app;
    AnimationItem animationModel;
    private ScrollableContainer<ItemContainer> sceneNodes;
    private KeyboardSet nameInput;
    /**
     * Current mode, assigned only in setMode and read by update, draw, onTap and onBackPressed.
     */
    private PlayerMode mode;
    private NavAnimationPlayer playerController;
    /**
     * Set true by setPlaying(true), which pauses the controller, and false by setPlaying(false),
     * which resumes it; when true the play button is the one offered, otherwise the pause button.
     */
    private boolean playing;
    /**
     * Wall-clock milliseconds of the last user action; update hides the controls once more than
     * 4000 ms have passed since it.
     */
    private long lastInteractionTime;
    private String deleteMessage;
    /**
     * Handed to nameInput as its buffer and read by draw and getTypedName; it starts empty, so the
     * current name is shown as a placeholder until typing begins.
     */
    private StringBuffer nameText;
    private Paint nameTextPaint;
    private Paint deleteTextPaint;
    /**
     * Read in onLoad when the controller is already in PLAY: if true, one frame is rendered and
     * the controller paused instead of resumed.
     */
    private boolean resumePending;
    // user interactive buttons
    private BitmapSprite backButton;
    private BitmapSprite deleteButton;
    private BitmapSprite renameButton;
    private BitmapSprite yesButton;
    private BitmapSprite noButton;
    private BitmapSprite doneButton;
    private BitmapSprite playButton;
    private BitmapSprite pauseButton;
    private BitmapSprite editButton;
    private BitmapSprite exportButton;
    private BitmapSprite editBackButton;
    private BitmapSprite shareButton;
    private BitmapSprite footer;
    private Spinner editWindow;
    /**
     * Full-area tap target that toggles the controls in NORMAL and returns from EDIT; its
     * visibility is also one of the conditions for auto-hide.
     */
    private DashedBorder idleTouchArea;
    /**
     * Tapping this area in RENAME reopens the keyboard through setRenaming(true).
     */
    private DashedBorder renameArea;
    /**
     * Full-area tap target shown in RENAME that closes the keyboard or, when it is already closed,
     * leaves renaming.
     */
    private DashedBorder cancelArea;
    private SlideMessage errorNotice;
    private ProgressSlider progressKnob;
    private ShareSender shareHelper;
    /**
     * Whether the bottom controls should show in NORMAL; taps on the idle area toggle it and
     * auto-hide clears it.
     */
    private boolean showControls = true;
    /**
     * Arms the 4000 ms auto-hide; cleared when it fires or when playback has finished, and
     * re-armed by taps on the controls.
     */
    private boolean autoHideEnabled = true;
    private Renderer sceneHost;
    private ArtworkCache spriteLoader;


    /**
     * sceneHost and spriteLoader are assigned before initViews, because initViews builds sprites
     * from the artwork cache and its final setMode call reads the host's settings.
     */
    public PlayerScreen(AppSession app, NavAnimationPlayer playerController, AnimationItem animationModel, GalleryScreen parentScreen) {
        super(app);
        this.parentScreen = parentScreen;
        this.sceneHost = app.context;
        this.app = app;
        this.spriteLoader = app.itemDao;
        this.animationModel = animationModel;
        this.playerController = playerController;
        initViews();
    }

    /**
     * Looks up the artwork key by the constant's resource name and wraps it in an ImageSprite when
     * isImage is true, otherwise in a plain BitmapSprite; clickable turns touch feedback on. Each
     * sprite is added to imageLoaders from BaseScreen. In initViews only the footer is created
     * with both flags false.
     */
    private BitmapSprite createButton(PlayerButton buttonType, boolean clickable, boolean isImage) {
        CacheKey buttonKey = app.itemDao.getArtwork(buttonType.getResourceName());
        BitmapSprite button;
        if (!isImage) button = new BitmapSprite(buttonKey);
        else button = new ImageSprite(buttonKey);
        button.setFeedbackEnabled(clickable);
        imageLoaders.add(button);
        return button;
    }

    /**
     * Records the mode, then removes both touch listeners before adding back the ones this mode
     * needs, so neither is registered twice and nameInput only gets touches in RENAME. Each case
     * sets visibility just for the sprites it names; a sprite a case leaves out keeps the
     * visibility it already had.
     */
    private void setMode(PlayerMode mode) {
        this.mode = mode;
        removeListeners();
        Settings settings = sceneHost.getSettings();

        switch (mode) {
            case NORMAL:
                // In NORMAL the controls follow showControls, so entering NORMAL after auto-hide
                // leaves them hidden until something sets showControls back to true.
                settings.addTouchListener(sceneNodes);
                backButton.setVisible(showControls);
                editButton.setVisible(showControls);
                shareButton.setVisible(showControls);
                exportButton.setVisible(showControls);
                footer.setVisible(showControls);
                progressKnob.setVisible(showControls);
                // playing true means setPlaying(true) paused the controller, so the play button is
                // offered; otherwise the pause button is.
                if (playing) {
                    playButton.setVisible(showControls);
                    pauseButton.setVisible(false);
                } else {
                    playButton.setVisible(false);
                    pauseButton.setVisible(showControls);
                }
                // The idle area stays visible even while the controls are hidden, so a tap
                // anywhere can bring them back.
                idleTouchArea.setVisible(true);
                deleteButton.setVisible(false);
                editBackButton.setVisible(false);
                renameButton.setVisible(false);
                doneButton.setVisible(false);
                editWindow.setVisible(false);
                yesButton.setVisible(false);
                noButton.setVisible(false);
                renameArea.setVisible(false);
                cancelArea.setVisible(false);
                break;

            case DELETE:
                settings.addTouchListener(sceneNodes);
                yesButton.setVisible(true);
                noButton.setVisible(true);
                editButton.setVisible(false);
                shareButton.setVisible(false);
                footer.setVisible(false);
                editWindow.setVisible(false);
                doneButton.setVisible(false);
                // DELETE closes the keyboard and hides every control except the yes and no
                // buttons; draw adds the confirmation text behind them.
                nameInput.setActive(false);
                exportButton.setVisible(false);
                editBackButton.setVisible(false);
                renameButton.setVisible(false);
                deleteButton.setVisible(false);
                progressKnob.setVisible(false);
                idleTouchArea.setVisible(false);
                backButton.setVisible(false);
                doneButton.setVisible(false);
                renameArea.setVisible(false);
                cancelArea.setVisible(false);
                playButton.setVisible(false);
                pauseButton.setVisible(false);
                break;

            case RENAME:
                // nameInput is registered ahead of sceneNodes and given this screen as its
                // KeyboardListener, so layout changes reach onLayoutChanged.
                settings.addTouchListener(nameInput);
                settings.addTouchListener(sceneNodes);
                nameInput.setListener(this);
                editWindow.setVisible(true);
                doneButton.setVisible(true);
                renameArea.setVisible(true);
                cancelArea.setVisible(true);
                nameInput.setActive(true);
                editWindow.setSpinning(true);
                editButton.setVisible(false);
                shareButton.setVisible(false);
                footer.setVisible(false);
                exportButton.setVisible(false);
                editBackButton.setVisible(false);
                renameButton.setVisible(false);
                deleteButton.setVisible(false);
                progressKnob.setVisible(false);
                idleTouchArea.setVisible(false);
                backButton.setVisible(false);
                yesButton.setVisible(false);
                noButton.setVisible(false);
                // This later call overrides the setVisible(true) above, so Done stays hidden while
                // the keyboard is active; setRenaming(false) shows it once the keyboard closes.
                doneButton.setVisible(false);
                playButton.setVisible(false);
                pauseButton.setVisible(false);
                break;

            case EDIT:
                settings.addTouchListener(sceneNodes);
                // EDIT shows the rename, delete and back choices over the dimmed animation and
                // keeps the idle area visible, so a tap outside the choices returns to NORMAL.
                renameButton.setVisible(true);
                deleteButton.setVisible(true);
                editBackButton.setVisible(true);
                idleTouchArea.setVisible(true);
                shareButton.setVisible(false);
                exportButton.setVisible(false);
                editButton.setVisible(false);
                footer.setVisible(false);
                progressKnob.setVisible(false);
                backButton.setVisible(false);
                yesButton.setVisible(false);
                noButton.setVisible(false);
                doneButton.setVisible(false);
                playButton.setVisible(false);
                pauseButton.setVisible(false);
                break;
        }
    }

    /**
     * true pauses the controller and sets playing; false resumes it and clears playing. setMode
     * and the tap handlers read the flag to choose between the play and pause buttons.
     */
    private void setPlaying(boolean isPlaying) {
        if (isPlaying) {
            playerController.pause();
            playing = true;
        } else {
            playerController.resume();
            playing = false;
        }
    }

    /**
     * true opens the keyboard only if it is not already focused, hiding Done and spinning the edit
     * window; false closes the keyboard, stops the spin and shows Done so the typed name can be
     * confirmed.
     */
    private void setRenaming(boolean isRenaming) {
        if (isRenaming) {
            if (!nameInput.isFocused()) {
                nameInput.setActive(true);
                doneButton.setVisible(false);
                editWindow.setSpinning(true);
            }
        } else {
            nameInput.setActive(false);
            editWindow.setSpinning(false);
            doneButton.setVisible(true);
        }
    }

    /**
     * Builds every sprite, places it in scaled pixels, and adds the tappable ones to sceneNodes
     * with this screen as tap listener. It then starts the auto-hide clock, binds sharing to the
     * animation and enters NORMAL, which needs every sprite that setMode touches to exist already.
     */
    private void initViews() {
        backButton = createButton(PlayerButton.BACK, true, true);
        renameButton = createButton(PlayerButton.RENAME, true, true);
        deleteButton = createButton(PlayerButton.DELETE, true, true);
        noButton = createButton(PlayerButton.NO_DELETE, true, true);
        yesButton = createButton(PlayerButton.YES_DELETE, true, true);
        doneButton = createButton(PlayerButton.DONE, true, true);
        playButton = createButton(PlayerButton.PLAY, true, true);
        pauseButton = createButton(PlayerButton.PAUSE, true, true);
        editButton = createButton(PlayerButton.EDIT, true, true);
        editBackButton = createButton(PlayerButton.EDIT_BACK, true, true);
        shareButton = createButton(PlayerButton.SHARE_LINK, true, true);
        exportButton = createButton(PlayerButton.EXPORT, true, true);
        footer = createButton(PlayerButton.FOOTER, false, false);
        // A copy of the body paint, so the notice's size and color leave the shared paint
        // unchanged.
        Paint paint = new Paint(app.fileStore.getBodyPaint());
        paint.setTextSize(toPixels(30));
        paint.setColor(0xFFBF1E2E);
        String noticeText = app.context.getApplicationContext().getString(R.string.invalid_animation_name);
        errorNotice = new SlideMessage(spriteLoader.getArtwork(PlayerButton.NOTIF_BOX.getResourceName()), noticeText, paint);
        imageLoaders.add(errorNotice);
        // The knob is given the controller and the host settings; update calls its update every
        // frame and checks isDragging before auto-hiding.
        progressKnob = new ProgressSlider(spriteLoader.getArtwork(PlayerButton.KNOB.getResourceName()), toPixels(525), toPixels(5), app.context.getSettings(), playerController);
        imageLoaders.add(progressKnob);
        editWindow = new Spinner(spriteLoader.getArtwork(PlayerButton.WINDOW.getResourceName()), toPixels(308), toPixels(178), toPixels(383), toPixels(2));
        imageLoaders.add(editWindow);
        // idleTouchArea and cancelArea cover the same 1000 by 600 rectangle at the origin, given
        // in builder units rather than through toPixels. onTap tells them apart by reference:
        // NORMAL and EDIT show the idle area, RENAME shows the cancel area.
        idleTouchArea = new DashedBorderBuilder().setPosition(0, 0).setScale(1000, 600).setVisible(false).build();
        renameArea = new DashedBorderBuilder().setPosition(49, 120).setScale(559, 86).setVisible(false).build();
        cancelArea = new DashedBorderBuilder().setPosition(0, 0).setScale(1000, 600).setVisible(false).build();
        backButton.setPosition(toPixels(16), toPixels(523f));
        editBackButton.setPosition(toPixels(12), toPixels(508f));
        shareButton.setPosition(toPixels(840f), toPixels(525f));
        doneButton.setPosition(toPixels(435f), toPixels(261f));
        editWindow.setPosition(toPixels(170f), toPixels(0));
        playButton.setPosition(toPixels(108f), toPixels(523f));
        pauseButton.setPosition(toPixels(108f), toPixels(523f));
        progressKnob.setPosition(toPixels(205), toPixels(550f));
        footer.setPosition(0, toPixels(510f));

        noButton.setPosition(toPixels(299f), toPixels(300f));
        yesButton.setPosition(toPixels(545f), toPixels(300f));
        renameButton.setPosition(toPixels(216f), toPixels(91f));
        deleteButton.setPosition(toPixels(216f), toPixels(225f));
        exportButton.setPosition(toPixels(774f), toPixels(523f));
        editButton.setPosition(toPixels(911f), toPixels(522f));

        // The same buffer is given to the keyboard, which limits it to 26 characters.
        nameText = new StringBuffer();
        nameInput = new KeyboardSet(app);
        nameInput.setBuffer(nameText);
        nameInput.setMaxLength(26);
        deleteMessage = app.context.getApplication().getString(R.string.delete_cartoon);
        // Reassigned to a copy on the next line, so the alpha and typeface changes made in draw
        // and onLayoutChanged do not touch the shared body paint; the delete paint below is
        // handled the same way.
        nameTextPaint = app.fileStore.getBodyPaint();
        nameTextPaint = new Paint(nameTextPaint);
        nameTextPaint.setTextSize(toPixels(35));
        deleteTextPaint = app.fileStore.getBodyPaint();
        deleteTextPaint = new Paint(deleteTextPaint);
        deleteTextPaint.setColor(0xFFFFFFFF);
        deleteTextPaint.setTextSize(toPixels(45));
        // The footer is not added to the container, so draw paints it separately, only in NORMAL
        // and before the container.
        sceneNodes = new ScrollableContainer<>();
        sceneNodes.add(backButton);
        sceneNodes.add(errorNotice);
        sceneNodes.add(renameArea);
        sceneNodes.add(editButton);
        sceneNodes.add(editBackButton);
        sceneNodes.add(exportButton);
        sceneNodes.add(deleteButton);
        sceneNodes.add(renameButton);
        sceneNodes.add(noButton);
        sceneNodes.add(yesButton);
        sceneNodes.add(editWindow);
        sceneNodes.add(doneButton);
        sceneNodes.add(shareButton);
        sceneNodes.add(playButton);
        sceneNodes.add(pauseButton);
        sceneNodes.add(progressKnob);
        sceneNodes.add(idleTouchArea);
        sceneNodes.add(cancelArea);
        // Taps on any added item reach onTap with that item, which onTap compares by reference.
        sceneNodes.addListener(this);
        // Starts the auto-hide clock, so the controls stay for at least the first 4000 ms.
        lastInteractionTime = System.currentTimeMillis();
        // Created once for this animation; each tap on shareButton reuses it.
        shareHelper = new ShareSender(animationModel.getAnimation());
        showNormalMode();
        app.trackAppView(ActionLabel.PLAYER);
    }

    private void showNormalMode() {
        setMode(PlayerMode.NORMAL);
    }

    /**
     * Turns sound back on, which onLoad turns off when it stops a media player, then switches the
     * host to the gallery registered in app.registry, or to a new GalleryScreen with DragMode.NONE
     * when none is registered.
     */
    private void openGallery() {
        app.soundEnabled = true;
        Screen screen = Screen.GALLERY;
        Lifecycle screenObj = app.registry.get(screen);
        if (screenObj == null) screenObj = new GalleryScreen(app, DragMode.NONE);
        app.context.setLifecycle(screenObj);
    }

    private void exportAnimation() {
        // updateTimer is begun by the caller before this and finished by ExportCallback.
        new CtaChecker().checkCta(new ExportCallback(this));
    }

    /**
     * With the keyboard focused, a cancel only closes it and shows Done. A second cancel leaves
     * renaming: unfinished playback is paused, the controls are set to show, the auto-hide clock
     * restarts and NORMAL is entered.
     */
    private void cancelRename() {
        if (nameInput.isFocused()) {
            setRenaming(false);
        } else {
            if (playerController.getState() != PlayState.FINISHED) setPlaying(true);
            showControls = true;
            lastInteractionTime = System.currentTimeMillis();
            setMode(PlayerMode.NORMAL);
        }
    }

    /**
     * Removes both listeners whatever the mode; setMode, releaseResources, stop and release all
     * call it.
     */
    private void removeListeners() {
        Settings settings = sceneHost.getSettings();
        settings.removeTouchListener(sceneNodes);
        settings.removeTouchListener(nameInput);
    }

    /**
     * Trims the buffer, so a name of only spaces counts as empty in onDone.
     */
    private String getTypedName() {
        return this.nameText.toString().trim();
    }

    /**
     * Each frame advances the controller, the knob and updateTimer, then applies the
     * finished-playback layout and the idle auto-hide.
     */
    @Override
    public void update(float dt) {
        super.update(dt);

        playerController.update();
        long currentTime = System.currentTimeMillis();
        progressKnob.update();
        updateTimer.update();
        // While playback is FINISHED this runs every frame. In an overlay mode the player controls
        // stay hidden; in NORMAL they are forced visible with the play button offered and the idle
        // area hidden. Both branches disarm auto-hide, so the finished layout stays until play or
        // the knob re-arms it.
        if (playerController.getState() == PlayState.FINISHED) {
            if (this.mode == PlayerMode.RENAME || this.mode == PlayerMode.DELETE || this.mode == PlayerMode.EDIT) {
                autoHideEnabled = false;
                backButton.setVisible(false);
                editButton.setVisible(false);
                shareButton.setVisible(false);
                exportButton.setVisible(false);
                footer.setVisible(false);
                progressKnob.setVisible(false);
                pauseButton.setVisible(false);
                playButton.setVisible(false);
                idleTouchArea.setVisible(false);
            } else {
                autoHideEnabled = false;
                backButton.setVisible(true);
                editButton.setVisible(true);
                shareButton.setVisible(true);
                exportButton.setVisible(true);
                footer.setVisible(true);
                progressKnob.setVisible(true);
                pauseButton.setVisible(false);
                playButton.setVisible(true);
                idleTouchArea.setVisible(false);
            }
        }

        // Auto-hide needs more than 4000 ms since the last interaction, auto-hide armed, the idle
        // area visible and the knob not being dragged. Example: last tap at 10000 ms; at 14001 the
        // gap 4001 exceeds 4000 and the controls hide, at exactly 14000 they stay. It disarms
        // itself, so it fires once per interaction.
        if ((currentTime - lastInteractionTime) > 4000 && autoHideEnabled && idleTouchArea.isVisible() && !progressKnob.isDragging()) {
            showControls = false;
            autoHideEnabled = false;
            backButton.setVisible(false);
            editButton.setVisible(false);
            shareButton.setVisible(false);
            exportButton.setVisible(false);
            footer.setVisible(false);
            progressKnob.setVisible(false);
            pauseButton.setVisible(false);
            playButton.setVisible(false);
        }
    }

    @Override
    protected void draw(Canvas2 canvas) {
        playerController.render(canvas);
        switch (mode) {
            case NORMAL:
                footer.draw(canvas);
                sceneNodes.draw(canvas);
                break;

            case DELETE:
                canvas.drawARGB(150, 0, 0, 0);
                canvas.drawText(deleteMessage, toPixels(490), toPixels(220), deleteTextPaint);
                sceneNodes.draw(canvas);
                break;

            case RENAME:
                canvas.drawARGB(150, 0, 0, 0);
                sceneNodes.draw(canvas);
                nameInput.draw(canvas);
                // An empty buffer shows the current animation name faintly at alpha 0x32 as a
                // placeholder; once typing starts, the typed text is drawn opaque at the same
                // spot.
                if (!nameText.toString().isEmpty()) {
                    nameTextPaint.setAlpha(0xFF);
                    canvas.drawText(nameText.toString(), (float) toPixels(500), (float) toPixels(170), nameTextPaint);
                } else {
                    nameTextPaint.setAlpha(0x32);
                    canvas.drawText(animationModel.getAnimation().getName(), toPixels(500), toPixels(170), nameTextPaint);
                }
                // Drawn after the keyboard so the error notice appears above it.
                errorNotice.draw(canvas);
                break;

            case EDIT:
                canvas.drawARGB(150, 0, 0, 0);
                sceneNodes.draw(canvas);
                break;


        }
        updateTimer.draw(canvas);
    }

    @Override
    public void onPress(ItemContainer item, float x, float y, int handleId) {

    }


    /**
     * The knob is handled on every tap event, down or up. Other items act only when isDown is true
     * and are matched by reference in one else-if chain, so a down event triggers at most one of
     * them.
     */
    @Override
    public void onTap(ItemContainer item, boolean isDown, float x, float y) {
        if (item == progressKnob) {
            // If the controller's previous state was IDLE the knob pauses playback, otherwise it
            // resumes it. Either way the controls come back, auto-hide is re-armed and NORMAL is
            // entered.
            if (playerController.getPreviousState() == PlayState.IDLE) setPlaying(true);
            else {
                playing = false;
                setPlaying(false);
            }
            showControls = true;
            autoHideEnabled = true;
            lastInteractionTime = System.currentTimeMillis();
            setMode(PlayerMode.NORMAL);
        }
        if (isDown) {
            if (item == backButton) {
                openGallery();
            } else if (item == idleTouchArea) {
                // In EDIT a tap outside the choices returns to NORMAL. Otherwise it flips the
                // controls' visibility and restarts the auto-hide clock.
                if (mode == PlayerMode.EDIT) {
                    setMode(PlayerMode.NORMAL);
                } else {
                    showControls = !showControls;
                    backButton.setVisible(showControls);
                    editButton.setVisible(showControls);
                    shareButton.setVisible(showControls);
                    exportButton.setVisible(showControls);
                    footer.setVisible(showControls);
                    progressKnob.setVisible(showControls);
                    if (playing) {
                        playButton.setVisible(showControls);
                        pauseButton.setVisible(false);
                    } else {
                        playButton.setVisible(false);
                        pauseButton.setVisible(showControls);
                    }
                    lastInteractionTime = System.currentTimeMillis();
                    autoHideEnabled = true;
                }
            } else if (item == renameButton) {
                // Unfinished playback is paused before renaming, so the animation holds still
                // under the keyboard.
                if (playerController.getState() != PlayState.FINISHED) setPlaying(true);
                setMode(PlayerMode.RENAME);
            } else if (item == deleteButton) {
                setMode(PlayerMode.DELETE);
                if (playerController.getState() != PlayState.FINISHED) setPlaying(true);
            } else if (item == yesButton) {
                // Deletes this animation's files, refreshes the parent gallery's slider, logs the
                // choice and returns to the gallery.
                GalleryScreen.deleteCartoonFiles(animationModel);
                parentScreen.refreshSlider();
                app.trackEvent(ScreenLabel.INTERNAL_EDIT, EventLabel.DELETE, "yes", 0);
                openGallery();
            } else if (item == noButton) {
                if (playerController.getState() != PlayState.FINISHED) setPlaying(true);
                showControls = true;
                lastInteractionTime = System.currentTimeMillis();
                setMode(PlayerMode.NORMAL);
                app.trackEvent(ScreenLabel.INTERNAL_EDIT, EventLabel.DELETE, "no", 0);
            } else if (item == renameArea) {
                setRenaming(true);
            } else if (item == doneButton) {
                onDone();
            } else if (item == cancelArea) {
                cancelRename();
            } else if (item == playButton) {
                // After playback has finished, play rewinds to position 0, resumes and resets the
                // controls through setMode. Otherwise it only resumes and swaps to the pause
                // button, which appears only if the controls are showing.
                if (playerController.getState() == PlayState.FINISHED) {
                    lastInteractionTime = System.currentTimeMillis();
                    autoHideEnabled = true;
                    showControls = true;
                    playerController.setPosition(0);
                    setPlaying(false);
                    setMode(PlayerMode.NORMAL);
                } else {
                    setPlaying(false);
                    lastInteractionTime = System.currentTimeMillis();
                    autoHideEnabled = true;
                    pauseButton.setVisible(showControls);
                    playButton.setVisible(false);
                }
            } else if (item == pauseButton) {
                // Pausing restarts the auto-hide clock and offers the play button only if the
                // controls are showing.
                lastInteractionTime = System.currentTimeMillis();
                autoHideEnabled = true;
                setPlaying(true);
                pauseButton.setVisible(false);
                playButton.setVisible(showControls);
            } else if (item == editButton) {
                if (playerController.getState() != PlayState.FINISHED) setPlaying(true);
                setMode(PlayerMode.EDIT);
            } else if (item == exportButton) {
                updateTimer.begin();
                exportAnimation();
            } else if (item == editBackButton) {
                setMode(PlayerMode.NORMAL);
            } else if (item == shareButton) {
                // updateTimer runs until ShareCallback gets the share's result.
                updateTimer.begin();
                shareHelper.share(new ShareCallback(this));
            }
        }
    }

    @Override
    public void onLayoutChanged(KeyboardLayout newPaint) {
        // The Persian layouts switch the name paint to the Koodak font and all others to Arial; a
        // new Typeface is loaded from assets on each change.
        if (newPaint == KeyboardLayout.PERSIAN || newPaint == KeyboardLayout.PERSIAN_SYM) {
            nameTextPaint.setTypeface(Typeface.createFromAsset(app.context.getAssets(), FontType.KOODAK.getPath()));
        } else {
            nameTextPaint.setTypeface(Typeface.createFromAsset(app.context.getAssets(), FontType.ARIAL.getPath()));
        }
    }

    @Override
    protected void releaseResources() {
        // Only detaches the touch listeners; the controller is freed in stop or release.
        removeListeners();
    }

    @Override
    public Screen getScreenType() {
        return Screen.PLAYER;
    }

    @Override
    public void onBackPressed() {
        // Back leaves for the gallery from NORMAL and returns to NORMAL from DELETE and EDIT.
        // RENAME goes through cancelRename, so the first press only closes an open keyboard.
        switch (mode) {
            case NORMAL:
                openGallery();
                break;
            case DELETE:
                setMode(PlayerMode.NORMAL);
                break;
            case RENAME:
                cancelRename();
                break;
            case EDIT:
                setMode(PlayerMode.NORMAL);
                break;
        }
    }

    @Override
    public void onDone() {
        // An empty trimmed name returns to the gallery without renaming. Otherwise the name is
        // checked against stored animations and for validity, and only a valid, unused name saves
        // the files under it before leaving. Example: a name already in storage makes duplicate
        // true, so the duplicate notice shows and the screen stays in RENAME. When a name is both
        // taken and invalid, the duplicate message is the one shown.
        AnimationRepository itemDao = new AnimationRepository(sceneHost.getStorage());
        if (getTypedName().equals("")) {
            openGallery();
        } else {
            boolean duplicate = itemDao.exists(getTypedName());
            boolean valid = AnimationRepository.isValidName(getTypedName());
            if (valid && !duplicate) {
                GalleryScreen.saveCartoonFiles(animationModel, this.getTypedName());
                app.trackEvent(ScreenLabel.INTERNAL_EDIT, EventLabel.RENAME, "yes", 0);
                openGallery();
            } else {
                if (duplicate)
                    errorNotice.setText(app.context.getString(R.string.duplicate_animation_name));
                else errorNotice.setText(app.context.getString(R.string.invalid_animation_name));
                errorNotice.setVisible(true);
            }
        }
    }

    @Override
    protected void onLoad() {
        try {
            // The controller is restored first. Any app media player is then stopped, released and
            // cleared, with sound turned off until openGallery turns it on again.
            playerController.restore();
            if (app.mediaPlayer != null) {
                app.mediaPlayer.stop();
                app.mediaPlayer.release();
                app.mediaPlayer = null;
                app.soundEnabled = false;
            }
            // From IDLE, playback starts unless playing is already true.
            if (playerController.getState() == PlayState.IDLE) {
                if (!playing) {
                    playerController.play();
                }
            } else if (playerController.getState() == PlayState.PLAY) {
                // With resumePending set, one frame is advanced and rendered to the host canvas
                // before pausing, so a still frame shows; the flag is then cleared so this happens
                // once.
                if (resumePending) {
                    playerController.update();
                    Canvas2 canvas = sceneHost.getCanvas();
                    playerController.render(canvas);
                    playerController.pause();
                    resumePending = false;
                } else {
                    playerController.resume();
                }
            }
            Settings settings = sceneHost.getSettings();
            settings.addTouchListener(sceneNodes);
        } catch (Exception e) {
            Log.e(TAG, "Could not start init Player screen", e);
        }

    }

    @Override
    public void release() {
        // release disposes the controller, while stop below only releases it; both call the base
        // class first and both detach the touch listeners.
        super.release();
        playerController.dispose();
        removeListeners();
    }

    @Override
    public void stop() {
        super.stop();
        playerController.release();
        removeListeners();
    }

}
