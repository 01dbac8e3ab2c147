/*
 * Runs the screen where a user builds and records an animation: choosing packs, putting actors
 * into a grid and a scene onto the stage, recording with start, stop and resume, then naming and
 * saving the result. A single ScreenState field drives the screen. setState first removes every
 * touch group from the scene's Settings, registers only the groups the new state needs, and sets
 * button visibility and positions; draw picks what to render from the same field. Button taps
 * arrive in onTap and move between states. Drags from the two sliders pass through startDrag,
 * onDragMoved and endDrag, which fill game.hub.actors through placeActor or replace the scene
 * background. A set of pending flags limits each guide voice clip, played through the static
 * backgroundPlayer, to one play, while recorder captures frames that update flushes during START
 * and that the countdown or an incoming call pauses.
 */
package ir.bratevan.android.kafshdoozak.screens.create;

import static ir.bratevan.frameroid.core.ScaleHelper.toPixels;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.entity.Pack;
import ir.bratevan.android.kafshdoozak.entity.PackElement;
import ir.bratevan.android.kafshdoozak.entity.Actor;
import ir.bratevan.android.kafshdoozak.entity.BaseEntity;
import ir.bratevan.android.kafshdoozak.entity.Scene;
import ir.bratevan.android.kafshdoozak.entity.ArtworkCache;
import ir.bratevan.android.kafshdoozak.screen.Screen;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.BaseScreen;
import ir.bratevan.android.kafshdoozak.util.analytic.ActionLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.DurationFormatter;
import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.android.kafshdoozak.util.recorder.AnimationActor;
import ir.bratevan.android.kafshdoozak.util.recorder.AnimationRecorder;
import ir.bratevan.android.kafshdoozak.util.recorder.Recorder;
import ir.bratevan.android.kafshdoozak.util.recorder.Stage;
import ir.bratevan.android.kafshdoozak.util.animation2.AnimationRepository;
import ir.bratevan.android.kafshdoozak.util.keyboard.KeyboardSet;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozak.util.sprite.FontType;
import ir.bratevan.android.kafshdoozak.screens.chest.ChestScreen;
import ir.bratevan.android.kafshdoozak.screens.gallery.GalleryScreen;
import ir.bratevan.android.kafshdoozak.screens.lanpg.LanpgScreen;
import ir.bratevan.android.kafshdoozak.screens.showcase.DragMode;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.Spinner;
import ir.bratevan.frameroid.bitmap.BitmapDecoder;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.storage.Settings;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.engine.input.ClickCallback;
import ir.bratevan.frameroid.engine.input.DragListener;
import ir.bratevan.frameroid.engine.input.ItemContainer;
import ir.bratevan.frameroid.sprite.BitmapKey;
import ir.bratevan.frameroid.sprite.BitmapSprite;
import ir.bratevan.frameroid.sprite.DashedBorder;
import ir.bratevan.frameroid.sprite.DashedBorderBuilder;
import ir.bratevan.frameroid.sprite.ImageSprite;
import ir.bratevan.frameroid.sprite.ScrollableContainer;
import ir.bratevan.frameroid.sprite.SlideMessage;
import ir.bratevan.frameroid.sprite.ToggleImage;
import ir.bratevan.frameroid.sprite.TouchDispatcher2;
import ir.bratevan.frameroid.ui.keyboard.KeyboardLayout;
import ir.bratevan.frameroid.ui.keyboard.KeyboardListener;
import ir.bratevan.frameroid.widget.slider.BasicSlider;
import ir.bratevan.frameroid.widget.slider.ItemSelectListener;
import ir.bratevan.frameroid.widget.slider.TaggedView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One object receives timer expiry, group taps, slider drags, keyboard events and slider
 * selection, so every callback below reads and changes the same state fields and must leave them
 * consistent with the current ScreenState.
 */
public class StageScreen extends BaseScreen implements TimeUpListener, ClickCallback<ItemContainer>, DragListener, KeyboardListener, ItemSelectListener<TaggedView<?extends BaseEntity>> {
	static final String LOG_TAG = StageScreen.class.getName();
	/**
	 * Size given to each AnimationActor that placeActor puts on the stage.
	 */
	public static final float ICON_WIDTH = toPixels(169);
	public static final float ICON_HEIGHT = toPixels(169);

	/**
	 * Size of the floating copy that startDrag creates under the finger.
	 */
	public static final float SLOT_WIDTH = toPixels(125);
	public static final float SLOT_HEIGHT = toPixels(125);
	/**
	 * Static, so the player outlives this instance; playSound stops and releases the previous
	 * player before creating a new one, so guide clips never overlap through this field.
	 */
	public static MediaPlayer backgroundPlayer;
	/**
	 * Holds the finish clip started in exitToScreen; its completion listener releases it and
	 * clears this field only if the field still points at that player.
	 */
	public static MediaPlayer effectPlayer;
	/**
	 * Parking positions for the places and chars toggle buttons, used when the panels close or an
	 * exit dialog covers the screen.
	 */
	public static final float HIDDEN_LEFT_X = toPixels(10);
	public static final float HIDDEN_RIGHT_X = toPixels(883);
	public static final float HIDDEN_Y = toPixels(-55);
	public static final float SIDE_PANEL_Y = toPixels(-55);

	private BitmapSprite exitButton;
	private BitmapSprite saveButton;
	private BitmapSprite backButton;
	private BitmapSprite hintButton;
	private BitmapSprite purchaseButton;
	private BitmapSprite chestButton;
	private BitmapSprite finishedButton;
	Spinner winFrame;
	private BitmapKey newPackTag;
	private SlideMessage notifBox;

	/**
	 * Countdown shown only during START; initScene sets this screen as its listener, so expiry
	 * arrives in onTimeUp.
	 */
	private CountdownTimer progressBar;
	DashedBorder nameBox;
	DashedBorder overlay;
	BitmapKey sceneBackground;
	/**
	 * Shared with nameKeyboard through setBuffer, so typed characters land here directly; draw
	 * renders it as typed and getNameText trims it.
	 */
	private StringBuffer nameInput;
	private ScrollableContainer<ItemContainer> mainGroup;
	private ScrollableContainer<ItemContainer> nameGroup;
	private ScrollableContainer<ItemContainer> dialogGroup;
	KeyboardSet nameKeyboard;
	private Paint nameTextPaint;
	private Paint dialogTextPaint;
	private BasicSlider<PackItem> actorStrip;
	BasicSlider<TaggedView<? extends BaseEntity>> actorPanel;
	BasicSlider<TaggedView<? extends BaseEntity>> packagePanel;
	/**
	 * Non-null only between startDrag and endDrag; onDragMoved dereferences it without a check, so
	 * a move must follow a start.
	 */
	private TaggedView<? extends BaseEntity> draggedItem = null;
	private ActorContainer selectionGrid;
	private Context appContext;
	private PhoneStateListener callListener;
	private String dialogText;
	private TouchDispatcher2<AnimationActor> actorSlots;
	/**
	 * lastState is set to the outgoing state at the start of every setState, which lets the
	 * previous button and the overlay return to it.
	 */
	private ScreenState state;
	private ScreenState lastState;
	private ScrollableContainer<ItemContainer> startGroup;
	/**
	 * Cleared by stop and set again on exit; onLoad plays the scene clip only while it is true.
	 */
	private boolean running = true;
	/**
	 * Set when recording first starts; after that returnToSelection goes to PAUSE or FINISHED, and
	 * the purchase button asks before leaving.
	 */
	private boolean animationPlayed = false;
	/**
	 * Number of loads with the guide voice on, persisted under STAGE_TUTORIAL and checked in
	 * onLoad.
	 */
	private int tutorialStage;
	/**
	 * Each pending flag stands for one guide clip or panel step that has not happened yet; the
	 * first use clears the flag, and onLoad clears several of them at once when the guide voice is
	 * off.
	 */
	private boolean introPending = true;
	private boolean startPending = false;
	private boolean resumePending = true;
	private boolean namePending = true;
	private boolean nameSoundPending = true;
	private boolean actorPending = true;
	/**
	 * Set by onTimeUp; handleCancel and returnToSelection use it to choose FINISHED instead of
	 * PAUSE.
	 */
	private boolean finished = false;
	private ToggleImage charsButton;
	private ToggleImage placesButton;
	private BitmapSprite homeButton;
	private BitmapSprite previousButton;
	private BitmapSprite startButton;
	private BitmapSprite stopButton;
	private BitmapSprite resumeButton;
	BitmapSprite confirmButton;
	private BitmapSprite forwardButton;
	/**
	 * Time of the last accepted tap on start, stop or resume, used by onTap to drop repeats within
	 * 2000 ms.
	 */
	private long lastClickTime = 0;
	/**
	 * True while a scene is dragged over the play area, so draw highlights the stage rectangle.
	 */
	private boolean overSceneArea = false;
	/**
	 * Either -1 or a value above 0 from selectionGrid.slotAt; draw and endDrag subtract 1 from it
	 * to get a zero-based cell.
	 */
	private int selectedActorIndex = -1;
	Renderer scene;
	AppSession game;
	private ArtworkCache artworkCache;
	/**
	 * Maps each visible pack to its strip entry so onItemSelected can highlight the pack of a
	 * panel item.
	 */
	private Map<Pack, PackItem> packageItems;
	/**
	 * Maps every actor and scene to its panel view; the strip tap handler uses it to scroll each
	 * panel to a pack's first item.
	 */
	Map<PackElement, TaggedView<?extends BaseEntity>> actorSprites;

	/**
	 * One holder is shared by every PackItem; onLoad decodes its bitmap and releaseResources
	 * recycles it.
	 */
	private final ImageHolder backgroundCache;
	final List<PackItem> packages;
	PackItem selectedPackage;

	final Recorder recorder;

	/**
	 * The order matters: game.hub must be a fresh Stage before initScene, because initScene builds
	 * actorSlots from game.hub.actorIndices, and initScene must create actorStrip before the pack
	 * loop fills it.
	 */
	public StageScreen(final AppSession game) {
		super(game);
		// Clears grid positions kept from an earlier stage session so the new grid starts empty.
		ActorContainer.resetSavedPositions();
		game.hub = new Stage(game);
		this.scene = game.context;
		this.game = game;
		this.artworkCache = game.itemDao;
		packageItems = new HashMap<Pack, PackItem>();
		actorSprites = new HashMap<PackElement, TaggedView<? extends BaseEntity>>();
		initScene();
		backgroundCache = new ImageHolder();
		packages = new ArrayList<PackItem>();
		for (Pack pack : game.getVisibleItems()) {
			PackItem item = new PackItem(pack, backgroundCache);
			actorStrip.addItem(item);
			this.packages.add(item);
			packageItems.put(pack, item);
		}
		// With no visible packs, selectedPackage stays null and both panels stay empty.
		if (game.getVisibleItems().size() > 0) {
			selectedPackage = this.packages.get(0);
			selectedPackage.setSelected(true);
			populatePanels();
		}
		// The recorder is built last and shares updateTimer with this screen, which update and
		// draw also drive.
		recorder = new AnimationRecorder(game, updateTimer);
	}

	/**
	 * Runs after a scene is chosen by tap or drop. The first time, it opens the actor panel, plays
	 * the actor clip and arms startPending so returnToSelection later plays the start clip. After
	 * that, it opens the actor panel once more only if actorPending is still set, for example when
	 * onLoad cleared introPending because the guide voice was off.
	 */
	final void playIntro() {
		if (introPending) {
			setPanelVisible(true, actorPanel);
			playSound(GuideStage.ACTOR);
			introPending = false;
			actorPending = false;
			startPending = true;
		} else if (actorPending) {
			setPanelVisible(true, actorPanel);
			actorPending = false;
		}
	}

	/**
	 * Builds the naming dialog group; confirmButton and overlay also belong to other groups, so
	 * only the group registered by setState decides which handler sees their taps.
	 */
	private void registerListeners() {
		nameGroup.add(notifBox);
		nameGroup.add(confirmButton);
		nameGroup.add(nameBox);
		nameGroup.add(overlay);
		nameGroup.addListener(new ClickCallback<ItemContainer>() {
			public void onPress(ItemContainer source, float x, float y,
					int pointerId) {
			}

			public void onTap(ItemContainer source, boolean downTouch,
					float x, float y) {
				// Only the down half of a tap acts, so a press counts once.
				if (downTouch) {
					// Tapping the name box while the keyboard is closed reopens it and undoes what
					// handleCancel did: confirm hidden, frame spinning.
					if (source == nameBox) {
						if (!nameKeyboard.isFocused()) {
							nameKeyboard.setActive(true);
							confirmButton.setVisible(false);
							winFrame.setSpinning(true);
						}
					} else if (source == confirmButton) {
						// In NAME state exitToScreen(null) saves the animation instead of leaving.
						exitToScreen(null);
					} else if (source == overlay) {
						handleCancel();
					}
				}
			}
		});
	}

	/**
	 * Back or cancel works in two steps during naming: the first closes an open keyboard and shows
	 * confirm, and the second leaves the dialog for FINISHED or PAUSE depending on whether the
	 * countdown ran out.
	 */
	final void handleCancel() {
		if (nameKeyboard.isFocused()) {
			nameKeyboard.setActive(false);
			confirmButton.setVisible(true);
			winFrame.setSpinning(false);
		} else if (finished) {
			setState(ScreenState.FINISHED);
		} else {
			setState(ScreenState.PAUSE);
		}
	}

	/**
	 * The grid shares actorSlots with the stage, so the actors it lays out are the ones the stage
	 * dispatcher moves. Its area is 750 by 301 design units at (125, 236).
	 */
	private void createSelectionGrid() {
		CacheKey actorContainerArtwork = artworkCache
				.getArtwork(ButtonId.CONTAINER.getKey());
		selectionGrid = new ActorContainer(game, toPixels(125), toPixels(236),
				toPixels(750), toPixels(301), actorContainerArtwork, actorSlots);
		imageLoaders.add(selectionGrid);
	}

	/**
	 * Runs only after recorder.finish has stored the animation. It turns sound back on, switches
	 * the lifecycle to a new gallery screen, and reports the recorded duration before setting the
	 * first-cartoon flag.
	 */
	private void saveCartoon() {
		game.soundEnabled = true;
		final GalleryScreen galleryScreen = new GalleryScreen(game, DragMode.NONE);
		game.registerScreen(galleryScreen);
		game.context.setLifecycle(galleryScreen);
		game.trackEvent(ScreenLabel.ANIMATION_SAVE_WIN, EventLabel.SAVE, "yes", 0);
		game.trackEvent(ScreenLabel.FEATURES, EventLabel.RECORD_ANIMATION_DURATION, DurationFormatter
				.formatDuration(recorder.getTotalTime()), 0);
		game.getSettings().putBoolean(PrefKey.FIRST_CARTOON, true);
		if (game.getSettings().getBoolean(PrefKey.SHOW_FIRST_CARTOON_PRIZE, true)) {
			game.getSettings().putBoolean(PrefKey.SHOW_FIRST_CARTOON_PRIZE, true);
		}
	}

	private String getNameText() {
		// Trimming makes a name of only spaces count as empty, so exitToScreen gives it an
		// automatic name.
		return nameInput.toString().trim();
	}

	/**
	 * The listener is created once and reused, so calling this again on each onLoad registers the
	 * same object; releaseResources unregisters it with LISTEN_NONE.
	 */
	private void listenForCalls() {
		TelephonyManager telManager = (TelephonyManager) game.context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (callListener == null) {
			callListener = new PhoneStateListener() {
			public void onCallStateChanged(int state, String incomingNumber) {
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					// The state changes to PAUSE only when pause reports success, so a ringing
					// phone outside recording leaves the screen as it is.
					if (recorder.pause()) {
						setState(ScreenState.PAUSE);
					}
				}
			}
			};
		}
		telManager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * Removes every group that any state can register. setState calls it first, so each state
	 * starts from no touch listeners and adds only its own.
	 */
	private void releaseAssets() {
		Settings settings = scene.getSettings();
		settings.removeTouchListener(mainGroup);
		settings.removeTouchListener(startGroup);
		settings.removeTouchListener(nameGroup);
		settings.removeTouchListener(actorSlots);
		settings.removeTouchListener(selectionGrid);
		settings.removeTouchListener(nameKeyboard);
		settings.removeTouchListener(actorPanel);
		settings.removeTouchListener(actorStrip);
		settings.removeTouchListener(packagePanel);
		settings.removeTouchListener(dialogGroup);
	}

	/**
	 * withShadow selects the ImageSprite subclass. Every button goes into imageLoaders so the base
	 * screen loads its bitmap together with the rest.
	 */
	private BitmapSprite createButton(ButtonId id, boolean scaleOnTouch,
			boolean withShadow) {
		BitmapSprite sprite;
		CacheKey item = game.itemDao.getArtwork(id.getKey());
		if (!withShadow) {
			sprite = new BitmapSprite(item);
		} else {
			sprite = new ImageSprite(item);
		}
		sprite.setFeedbackEnabled(scaleOnTouch);
		imageLoaders.add(sprite);
		return sprite;
	}

	/**
	 * Same as createButton but for a plain bitmap of fixed size, such as the new-pack tag.
	 */
	private BitmapKey createSprite(ButtonId id, float width, float height) {
		CacheKey item = artworkCache.getArtwork(id.getKey());
		BitmapKey sprite = new BitmapKey(item, width, height);
		imageLoaders.add(sprite);
		return sprite;
	}

	/**
	 * A slot above -1 comes from a drop on a grid cell: that cell's current actor is released and
	 * replaced. A slot of -1 comes from a tap and uses the first empty index; for example, with
	 * actors[0] and actors[1] filled, the actor goes to actors[2], and with no empty index nothing
	 * is placed.
	 */
	private void placeActor(Actor actor, int slot) {
		Stage stage = game.hub;
		if (slot > -1) {
			selectionGrid.releaseActor(slot);
			final AnimationActor actorSprite = new AnimationActor(actor, ICON_WIDTH,
					ICON_HEIGHT);
			stage.actors[slot] = actorSprite;
			// New actors start off screen at (-200, -200); initActors below gives them their grid
			// positions.
			actorSprite.setX(-200);
			actorSprite.setY(-200);
			actorSlots.add(actorSprite, slot, actorSprite.getSprite()
					.isAccessory());

		} else {
			for (int index = 0; index < stage.actors.length; index++) {
				if (stage.actors[index] == null) {
					final AnimationActor actorSprite = new AnimationActor(actor, ICON_WIDTH,
							ICON_HEIGHT);
					stage.actors[index] = actorSprite;
					actorSprite.setX(-200);
					actorSprite.setY(-200);
					actorSlots.add(actorSprite, index, actorSprite.getSprite()
							.isAccessory());
					break;
				}
			}
		}
		// Relayout runs on both paths so the grid reflects the changed actors array.
		selectionGrid.initActors(game.context);
	}

	/**
	 * Has two roles. In NAME it saves under the typed or an automatic name and stays on the dialog
	 * if the name is rejected. In other states it navigates away to LANPG (for null or LANPG) or
	 * CHEST, reusing a registered screen or creating and registering one.
	 */
	private void exitToScreen(Screen screen) {
		if (state == ScreenState.NAME) {
			AnimationRepository repository = new AnimationRepository(scene
					.getStorage());
			// Automatic naming: with a stored postfix of 3 the name is the prefix followed by 3;
			// if that exists, a dash and a random number from 0 to 9999 are added. The stored
			// postfix becomes 4 either way.
			if (getNameText().equals("")) {
				int postfix = game.getSettings().getInt(
						PrefKey.ANIMATION_NAME_POSTFIX, 1);
				String name = game.context
						.getString(R.string.cartoon_name_prefix)
						+ postfix;
				if (repository.exists(name)) {
					name += "-" + (int) (Math.random() * 10000.0);
				}
				recorder.finish(name);
				game.getSettings().putInt(PrefKey.ANIMATION_NAME_POSTFIX,
						postfix + 1);
				saveCartoon();
			} else {
				boolean duplicate = repository.exists(getNameText());
				// A rejected name shows a message in notifBox and does not call recorder.finish,
				// so the user can edit and confirm again.
				if (!AnimationRepository.isValidName(getNameText())
						|| duplicate) {
					if (duplicate) {
						notifBox.setText(game.context
								.getString(R.string.duplicate_animation_name));
					} else {
						notifBox.setText(game.context
								.getString(R.string.invalid_animation_name));
					}
					notifBox.setVisible(true);
				} else {
					recorder.finish(getNameText());
					saveCartoon();
				}
			}
			// The finish clip plays on the first confirm in NAME state, whichever branch above
			// ran; its completion chains to the gallery clip through playSound.
			if (nameSoundPending) {
				nameSoundPending = false;

				try {
					effectPlayer = MediaPlayer.create(
							game.context.getApplicationContext(),
							GuideStage.FINISH.getResId());
					effectPlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								public void onCompletion(MediaPlayer mp) {
									mp.release();
									// A newer player may have been stored in the field since this
									// one started, so the field is cleared only if it still refers
									// to this player.
									if (effectPlayer == mp) {
										effectPlayer = null;
									}
									playSound(GuideStage.GALLERY);
								}
							});
					effectPlayer.start();
				} catch (Exception e) {
					Log.e(LOG_TAG, "Problem in playing sound", e);
				}
			}
		} else {
			BaseScreen newScreen = null;
			if (screen == null || (screen == Screen.LANPG)) {
				newScreen = game.registry.get(Screen.LANPG);
				if (newScreen == null) {
					newScreen = new LanpgScreen(game);
					game.registry.put(Screen.LANPG, newScreen);
					// The back event is reported only when the screen is created here, not when a
					// registered one is reused.
					game.trackEvent(ScreenLabel.STAGE, EventLabel.BACK, null, 0);
				}
			} else if (screen == Screen.CHEST) {
				newScreen = game.registry.get(screen);
				if (newScreen == null) {
					newScreen = new ChestScreen(game);
					game.registry.put(Screen.CHEST, newScreen);
					game.trackEvent(ScreenLabel.STAGE, EventLabel.PURCHASE, null, 0);
				}
			}
			game.context.setLifecycle(newScreen);
			// Leaving clears placed actors and releases the recorder, and running is set back so a
			// later load of this screen can play its intro clip.
			clearPlacedActors();
			running = true;
			recorder.release();
			game.soundEnabled = true;
		}
	}

	/**
	 * Stops and releases any current guide clip before starting the next. Any exception, including
	 * one from a player that could not be created, is logged and the clip is skipped.
	 */
	private void playSound(GuideStage id) {
		try {
			if (backgroundPlayer != null) {
				backgroundPlayer.stop();
				backgroundPlayer.release();
				backgroundPlayer = null;
			}
			backgroundPlayer = MediaPlayer.create(appContext, id.getResId());
			backgroundPlayer.start();
		} catch (Exception e) {
			Log.e(LOG_TAG, "Problem in playing sound", e);
		}
	}

	/**
	 * Visibility of every control is set explicitly in each case rather than relying on the
	 * previous state. The new state is stored only at the end, so code inside the switch still
	 * sees the old state.
	 */
	private void setState(ScreenState newState) {
		releaseAssets();
		Settings settings = scene.getSettings();
		// Recording the outgoing state here means that setState(lastState) in onTap swaps the two
		// states, leaving lastState holding the one just left.
		lastState = state;
		switch (newState) {
		case INITIALIZE:
			settings.addTouchListener(actorSlots);
			settings.addTouchListener(mainGroup);
			forwardButton.setVisible(false);
			resumeButton.setVisible(false);
			finishedButton.setVisible(false);
			confirmButton.setVisible(false);
			stopButton.setVisible(false);
			selectionGrid.setVisible(false);
			exitButton.setVisible(false);
			saveButton.setVisible(false);
			winFrame.setVisible(false);
			overlay.setVisible(false);
			progressBar.setVisible(false);
			startButton.setVisible(true);
			charsButton.setVisible(true);
			placesButton.setVisible(true);
			homeButton.setVisible(true);
			previousButton.setVisible(false);
			purchaseButton.setVisible(false);
			chestButton.setVisible(false);
			// The new-pack tag changes only for registered sessions; otherwise it keeps the hidden
			// state set in initScene.
			if (game.isRegistered()) {
				newPackTag.setVisible(false);
			}
			break;
		case SELECTION:
			// Registers the slider and grid listeners that only SELECTION uses, after
			// releaseAssets has removed everything.
			removeSelectionItems();
			settings.addTouchListener(mainGroup);
			// Before the intro has run, selection opens with the scene panel so the user picks a
			// place first.
			if (introPending) {
				setPanelVisible(true, packagePanel);
			}
			forwardButton.setVisible(false);
			resumeButton.setVisible(false);
			finishedButton.setVisible(false);
			startButton.setVisible(false);
			stopButton.setVisible(false);
			exitButton.setVisible(false);
			saveButton.setVisible(false);
			winFrame.setVisible(false);
			homeButton.setVisible(false);
			previousButton.setVisible(false);
			progressBar.setVisible(false);
			chestButton.setVisible(false);
			overlay.setVisible(true);
			selectionGrid.setVisible(true);
			confirmButton.setVisible(true);
			charsButton.setVisible(true);
			placesButton.setVisible(true);
			purchaseButton.setVisible(true);
			if (game.isRegistered()) {
				newPackTag.setVisible(true);
			}
			// Confirm sits bottom right during selection; NAME moves it to (435, 261) in the
			// dialog.
			confirmButton.setPosition(toPixels(886), toPixels(491));
			break;
		case START:
			// While recording, only the stage dispatcher and the stop button respond to touch.
			settings.addTouchListener(actorSlots);
			settings.addTouchListener(startGroup);
			forwardButton.setVisible(false);
			resumeButton.setVisible(false);
			finishedButton.setVisible(false);
			startButton.setVisible(false);
			homeButton.setVisible(false);
			previousButton.setVisible(false);
			selectionGrid.setVisible(false);
			confirmButton.setVisible(false);
			charsButton.setVisible(false);
			placesButton.setVisible(false);
			purchaseButton.setVisible(false);
			if (game.isRegistered()) {
				newPackTag.setVisible(false);
			}
			overlay.setVisible(false);
			chestButton.setVisible(false);
			progressBar.setVisible(true);
			stopButton.setVisible(true);
			// Stop is centred near the bottom during recording; initScene places it at (808, 518).
			stopButton.setPosition(toPixels(444), toPixels(518));
			break;
		case PAUSE:
			settings.addTouchListener(actorSlots);
			settings.addTouchListener(mainGroup);
			stopButton.setVisible(false);
			finishedButton.setVisible(false);
			startButton.setVisible(false);
			confirmButton.setVisible(false);
			exitButton.setVisible(false);
			saveButton.setVisible(false);
			winFrame.setVisible(false);
			overlay.setVisible(false);
			progressBar.setVisible(false);
			chestButton.setVisible(false);
			forwardButton.setVisible(true);
			resumeButton.setVisible(true);
			charsButton.setVisible(true);
			placesButton.setVisible(true);
			selectionGrid.setVisible(true);
			homeButton.setVisible(true);
			previousButton.setVisible(false);
			purchaseButton.setVisible(false);
			if (game.isRegistered()) {
				newPackTag.setVisible(false);
			}
			homeButton.setPosition(toPixels(23), toPixels(504));
			resumeButton.setPosition(toPixels(392), toPixels(501));
			forwardButton.setPosition(toPixels(893), toPixels(504));
			break;
		case FINISHED:
			settings.addTouchListener(actorSlots);
			settings.addTouchListener(mainGroup);
			stopButton.setVisible(false);
			finishedButton.setVisible(false);
			startButton.setVisible(false);
			confirmButton.setVisible(false);
			exitButton.setVisible(false);
			saveButton.setVisible(false);
			winFrame.setVisible(false);
			overlay.setVisible(false);
			progressBar.setVisible(false);
			previousButton.setVisible(false);
			forwardButton.setVisible(true);
			finishedButton.setVisible(true);
			charsButton.setVisible(true);
			placesButton.setVisible(true);
			selectionGrid.setVisible(true);
			homeButton.setVisible(true);
			purchaseButton.setVisible(false);
			chestButton.setVisible(false);
			if (game.isRegistered()) {
				newPackTag.setVisible(false);
			}
			homeButton.setPosition(toPixels(23), toPixels(504));
			resumeButton.setPosition(toPixels(392), toPixels(501));
			forwardButton.setPosition(toPixels(893), toPixels(504));
			break;
		case ASK_SAVE:
			// The save, exit and chest dialogs register only dialogGroup, so the buttons behind
			// the dim layer ignore touch.
			settings.addTouchListener(dialogGroup);
			dialogText = appContext
					.getString(R.string.save_cartoon);
			exitButton.setVisible(true);
			saveButton.setVisible(true);
			previousButton.setVisible(true);
			overlay.setVisible(true);
			homeButton.setVisible(false);
			exitButton.setPosition(toPixels(405), toPixels(413));
			purchaseButton.setVisible(false);
			progressBar.setVisible(false);
			chestButton.setVisible(false);
			if (game.isRegistered()) {
				newPackTag.setVisible(false);
			}
			break;
		case ASK_EXIT:
			settings.addTouchListener(dialogGroup);
			dialogText = appContext
					.getString(R.string.exit_stage);
			exitButton.setVisible(true);
			saveButton.setVisible(false);
			previousButton.setVisible(true);
			overlay.setVisible(true);
			homeButton.setVisible(false);
			progressBar.setVisible(false);
			exitButton.setPosition(toPixels(405), toPixels(277));
			// The exit dialogs park both toggle buttons; the previous and overlay handlers in
			// onTap move them back when leaving ASK_EXIT_CHEST.
			charsButton.setPosition(HIDDEN_RIGHT_X, SIDE_PANEL_Y);
			placesButton.setPosition(HIDDEN_LEFT_X, HIDDEN_Y);
			purchaseButton.setVisible(false);
			chestButton.setVisible(false);
			if (game.isRegistered()) {
				newPackTag.setVisible(false);
			}
			break;
		case ASK_EXIT_CHEST:
			settings.addTouchListener(dialogGroup);
			dialogText = appContext
					.getString(R.string.exit_stage_chest);
			exitButton.setVisible(false);
			saveButton.setVisible(false);
			previousButton.setVisible(true);
			chestButton.setVisible(true);
			overlay.setVisible(true);
			homeButton.setVisible(false);
			progressBar.setVisible(false);
			exitButton.setPosition(toPixels(445), toPixels(277));
			charsButton.setPosition(HIDDEN_RIGHT_X, SIDE_PANEL_Y);
			placesButton.setPosition(HIDDEN_LEFT_X, HIDDEN_Y);
			purchaseButton.setVisible(false);
			if (game.isRegistered()) {
				newPackTag.setVisible(false);
			}
			break;
		case NAME:
			// The keyboard is registered here and opened with setActive, so typing works as soon
			// as the dialog appears.
			settings.addTouchListener(nameKeyboard);
			settings.addTouchListener(nameGroup);
			winFrame.setVisible(true);
			exitButton.setVisible(true);
			saveButton.setVisible(false);
			overlay.setVisible(true);
			nameKeyboard.setActive(true);
			winFrame.setSpinning(true);
			progressBar.setVisible(false);
			confirmButton.setVisible(false);
			confirmButton.setPosition(toPixels(435), toPixels(261));
			purchaseButton.setVisible(false);
			chestButton.setVisible(false);
			if (game.isRegistered()) {
				newPackTag.setVisible(false);
			}
			break;
		}
		state = newState;
	}

	/**
	 * Tapping an actor puts it in the first free slot. Tapping a scene recycles the old
	 * background, loads the new one at (78, 47) with size 844 by 506, stores it in
	 * game.hub.background and advances the intro through playIntro.
	 */
	private <T extends BaseEntity> void attachListener(
			final BasicSlider<TaggedView<? extends BaseEntity>> panel) {
		panel.addTouchListener(new ClickCallback<TaggedView<?extends BaseEntity>>() {
			public void onPress(TaggedView<? extends BaseEntity> source,
					float x, float y, int pointerId) {
			}

			public void onTap(TaggedView<? extends BaseEntity> source,
					boolean downTouch, float x, float y) {
				if(source.item instanceof Actor){
					Actor actor = (Actor)source.item;
					placeActor(actor, -1);
					game.trackEvent(ScreenLabel.STAGE, EventLabel.CHOOSE_ACTOR, actor.getName(), 0);
				}else  if(source.item instanceof Scene){
					try {
						Scene scene = (Scene)source.item;
						if (sceneBackground != null) {
							sceneBackground.recycle();
						}
						sceneBackground = new BitmapKey(scene, toPixels(844),
								toPixels(506));
						sceneBackground.setPosition(toPixels(78), toPixels(47));
						sceneBackground.load(StageScreen.this.scene);
						game.trackEvent(ScreenLabel.STAGE, EventLabel.CHOOSE_SCENE, scene.getName(), 0);
						game.hub.background = scene;
						playIntro();
					} catch (Exception e) {
						Log.e(LOG_TAG,
								"Exception in Loading Background of scene");
					}
				}
			}
		});
	}

	/**
	 * Both panels are hidden first, so at most one is ever visible. When one opens, each toggle
	 * sits 65 units above the bottom of its own panel; for example, the actor panel at y 73 with
	 * height 150 puts the chars toggle at 158 scaled units. Closing parks both toggles.
	 */
	private void setPanelVisible(boolean status, BasicSlider<?> panel) {
		packagePanel.setVisible(false);
		actorPanel.setVisible(false);
		if (status) {
			if (panel == actorPanel) {
				charsButton.setOn(true);
				placesButton.setOn(false);
				charsButton.setY(actorPanel.getY() + actorPanel.getHeight()
						- toPixels(65));
				placesButton.setY(packagePanel.getY() + packagePanel.getHeight()
						- toPixels(65));
			} else if (panel == packagePanel) {
				placesButton.setOn(true);
				charsButton.setOn(false);
				placesButton.setY(packagePanel.getY() + packagePanel.getHeight()
						- toPixels(65));
				charsButton.setY(actorPanel.getY() + actorPanel.getHeight()
						- toPixels(65));
			}
			actorStrip.setVisible(true);
			panel.setVisible(true);
		} else {
			actorStrip.setVisible(false);
			panel.setVisible(false);
			placesButton.setPosition(HIDDEN_LEFT_X, HIDDEN_Y);
			charsButton.setPosition(HIDDEN_RIGHT_X, SIDE_PANEL_Y);
		}
	}

	/**
	 * Bounds match the highlight rectangle in draw: 78 + 844 = 922 and 228 + 325 = 553. For
	 * example (500, 300) is inside and (500, 100) is above the area.
	 */
	private boolean isInPlayArea(float x, float y) {
		return x >= toPixels(78) && x <= toPixels(922) && y >= toPixels(228)
				&& y <= toPixels(553);
	}

	private void initScene() {
		appContext = game.context.getApplicationContext();
		// A stored value of 0 is written back so the key exists for later loads.
		tutorialStage = game.getSettings().getInt(PrefKey.STAGE_TUTORIAL, 0);
		if (tutorialStage == 0) {
			game.getSettings().putInt(PrefKey.STAGE_TUTORIAL, 0);
		}
		actorSlots = new TouchDispatcher2<AnimationActor>(
				10, AnimationActor.class, game.hub.actorIndices);
		Paint baseDialogStyle = game.fileStore.getBodyPaint();
		Paint titleTextStyle = new Paint(baseDialogStyle);
		titleTextStyle.setTextSize(toPixels(30));
		titleTextStyle.setColor(0xFFBF1E2E);
		String invalidNameMessage = game.context.getApplicationContext()
				.getString(R.string.invalid_animation_name);
		notifBox = new SlideMessage(artworkCache
				.getArtwork(ButtonId.NOTIF_BOX.getKey()), invalidNameMessage,
				titleTextStyle);
		// The keyboard writes into nameInput directly and stops at 26 characters; Persian is the
		// starting layout, so onLayoutChanged chooses the matching font.
		nameInput = new StringBuffer();
		nameKeyboard = new KeyboardSet(game);
		nameKeyboard.changeLayout(KeyboardLayout.PERSIAN);
		nameKeyboard.setBuffer(nameInput);
		nameKeyboard.setMaxLength(26);
		mainGroup = new ScrollableContainer<ItemContainer>();
		startGroup = new ScrollableContainer<ItemContainer>();
		nameGroup = new ScrollableContainer<ItemContainer>();
		dialogGroup = new ScrollableContainer<ItemContainer>();
		// The strip of pack icons sits at the top, and both panels lie under it at y 73, so they
		// share the same space and setPanelVisible shows only one.
		actorStrip = new BasicSlider<PackItem>(toPixels(0), toPixels(0),
				toPixels(850), toPixels(75), toPixels(53), toPixels(53),
				scene, false, true, true);
		actorPanel = new BasicSlider<TaggedView<? extends BaseEntity>>(toPixels(0), toPixels(73),
				toPixels(1000), toPixels(150), toPixels(130), toPixels(130),
				scene, true, true, true);
		packagePanel = new BasicSlider<TaggedView<? extends BaseEntity>>(toPixels(0), toPixels(73),
				toPixels(1000), toPixels(150), toPixels(216), toPixels(130),
				scene, true, true, true);
		// Both panels report selection and drags to this screen, which routes them to
		// onItemSelected and the drag methods.
		actorPanel.setSelectListener(this);
		packagePanel.setSelectListener(this);
		actorPanel.addDragListener(this);
		packagePanel.addDragListener(this);
		actorStrip.setBackgroundColor(0xFFFFD5D6);
		actorPanel.setBackgroundColor(0xFFBF1E2E);
		packagePanel.setBackgroundColor(0xFFBF1E2E);
		charsButton = new ToggleImage(game.itemDao
				.getArtwork(ButtonId.CHARS_BTN.getKey()));
		placesButton = new ToggleImage(game.itemDao
				.getArtwork(ButtonId.PLACES_BTN.getKey()));
		backButton = createButton(ButtonId.BACK, false, false);
		homeButton = createButton(ButtonId.HOME, true, true);
		previousButton = createButton(ButtonId.PREVIOUS, true, true);
		startButton = createButton(ButtonId.START, false, true);
		stopButton = createButton(ButtonId.STOP, false, true);
		resumeButton = createButton(ButtonId.RESUME, false, true);
		finishedButton = createButton(ButtonId.CARTOON_FINISHED, true, true);
		confirmButton = createButton(ButtonId.CONFIRM, true, true);
		forwardButton = createButton(ButtonId.FORWARD, true, true);
		exitButton = createButton(ButtonId.EXIT, true, true);
		saveButton = createButton(ButtonId.SAVE, true, true);
		winFrame = new Spinner(artworkCache.getArtwork(ButtonId.WIN.getKey()),
				toPixels(308), toPixels(178), toPixels(383), toPixels(2));
		imageLoaders.add(winFrame);
		hintButton = createButton(ButtonId.HINT, false, false);
		purchaseButton = createButton(ButtonId.PURCHASE, true, false);
		chestButton = createButton(ButtonId.CHEST, true, true);
		newPackTag = createSprite(ButtonId.NEW_PACK_TAG, toPixels(50),
				toPixels(50));
		imageLoaders.add(charsButton);
		imageLoaders.add(placesButton);
		DashedBorderBuilder nameBoxBuilder = new DashedBorderBuilder();
		// The name box is clickable so its taps reach the nameGroup handler that reopens the
		// keyboard.
		nameBoxBuilder.setPosition(49, 120).setScale(559, 86).setClickable(true);
		nameBox = nameBoxBuilder.build();
		DashedBorderBuilder overlayBuilder = new DashedBorderBuilder();
		// The overlay covers the full 1000 by 600 design area, so a tap outside any button reaches
		// onTap as an overlay tap.
		overlayBuilder.setPosition(0, 0).setScale(1000, 600);
		overlay = overlayBuilder.build();
		progressBar = new CountdownTimer(toPixels(102), toPixels(67),
				toPixels(8));
		progressBar.setListener(this);
		createSelectionGrid();
		registerListeners();
		homeButton.setPosition(toPixels(23), toPixels(504));
		previousButton.setPosition(toPixels(23), toPixels(504));
		placesButton.setPosition(toPixels(174), HIDDEN_Y);
		charsButton.setPosition(toPixels(709), SIDE_PANEL_Y);
		startButton.setPosition(toPixels(392), toPixels(501));
		finishedButton.setPosition(toPixels(392), toPixels(501));
		stopButton.setPosition(toPixels(808), toPixels(518));
		resumeButton.setPosition(toPixels(199), toPixels(501));
		confirmButton.setPosition(toPixels(886), toPixels(491));
		forwardButton.setPosition(toPixels(893), toPixels(504));
		purchaseButton.setPosition(toPixels(850), toPixels(0));
		chestButton.setPosition(toPixels(447), toPixels(277));
		newPackTag.setPosition(toPixels(950), toPixels(1));
		newPackTag.setVisible(false);
		winFrame.setPosition(toPixels(170), 0);
		exitButton.setPosition(toPixels(405), toPixels(445));
		saveButton.setPosition(toPixels(425), toPixels(277));
		hintButton.setPosition(toPixels(450), toPixels(150));
		mainGroup.add(homeButton);
		mainGroup.add(charsButton);
		mainGroup.add(placesButton);
		mainGroup.add(startButton);
		mainGroup.add(resumeButton);
		mainGroup.add(finishedButton);
		mainGroup.add(confirmButton);
		mainGroup.add(forwardButton);
		mainGroup.add(winFrame);
		mainGroup.add(exitButton);
		mainGroup.add(saveButton);
		mainGroup.add(purchaseButton);
		mainGroup.add(newPackTag);
		mainGroup.add(overlay);
		startGroup.add(stopButton);
		// exitButton, saveButton and overlay also belong to mainGroup; which group sees their taps
		// depends on the groups setState registers.
		dialogGroup.add(exitButton);
		dialogGroup.add(saveButton);
		dialogGroup.add(previousButton);
		dialogGroup.add(chestButton);
		dialogGroup.add(overlay);
		mainGroup.addListener(this);
		startGroup.addListener(this);
		dialogGroup.addListener(this);
		// Copies of the shared body paint are made so that changing size, colour or typeface here
		// does not alter the paint held by fileStore.
		nameTextPaint = game.fileStore.getBodyPaint();
		nameTextPaint = new Paint(nameTextPaint);
		nameTextPaint.setTextSize(toPixels(35));
		dialogTextPaint = game.fileStore.getBodyPaint();
		dialogTextPaint = new Paint(dialogTextPaint);
		dialogTextPaint.setColor(0xFFFFFFFF);
		dialogTextPaint.setTextSize(toPixels(45));
		attachListener(actorPanel);
		attachListener(packagePanel);
		actorStrip.addTouchListener(new ClickCallback<PackItem>() {
			public void onPress(PackItem source, float x, float y,
					int pointerId) {
			}

			public void onTap(PackItem source, boolean downTouch, float x,
					float y) {
				// Exactly one pack is selected after a strip tap. The panels then scroll to that
				// pack's first actor and first scene, which assumes every pack has at least one of
				// each.
				for (PackItem pack : packages) {
					pack.setSelected(false);
				}
				source.setSelected(true);
				selectedPackage = source;
				Actor actor = selectedPackage.getPack().getActors().get(0);
				TaggedView<?extends BaseEntity> actorSprite = actorSprites.get(actor);
				actorPanel.scrollToItem(actorSprite);
				Scene scene = selectedPackage.getPack().getScenes().get(0);
				TaggedView<? extends BaseEntity> sceneSprite = actorSprites.get(scene);
				packagePanel.scrollToItem(sceneSprite);
			}
		});
		imageLoaders.add(backButton);
		imageLoaders.add(actorStrip);
		imageLoaders.add(actorPanel);
		imageLoaders.add(packagePanel);
		imageLoaders.add(notifBox);
		imageLoaders.add(selectionGrid);
		// Starts in SELECTION; the two setPanelVisible calls then hide both panels and open the
		// scene panel, so the first view is the list of places.
		setState(ScreenState.SELECTION);
		setPanelVisible(false, actorPanel);
		setPanelVisible(true, packagePanel);
		game.trackAppView(ActionLabel.STAGE);
	}

	/**
	 * Despite the name, this registers the actor panel, strip, scene panel and grid as touch
	 * listeners; it is called only from the SELECTION case after releaseAssets.
	 */
	private void removeSelectionItems() {
		Settings settings = scene.getSettings();
		settings.addTouchListener(actorPanel);
		settings.addTouchListener(actorStrip);
		settings.addTouchListener(packagePanel);
		settings.addTouchListener(selectionGrid);
	}

	/**
	 * Back on an empty stage in INITIALIZE leaves at once, and with placed actors it asks first.
	 * In SELECTION it behaves like confirm, and during naming it follows handleCancel's two steps.
	 * The exit dialogs fall through to default, so back does nothing there.
	 */
	private void onBack() {
		switch (state) {
		case INITIALIZE:
			if (!hasPlacedActor()) {
				exitToScreen(null);
				break;
			}
			setState(ScreenState.ASK_EXIT);
			break;
		case SELECTION:
			returnToSelection();
			break;
		case START:
		case PAUSE:
		case FINISHED:
			setState(ScreenState.ASK_EXIT);
			break;
		case ASK_SAVE:
			setState(ScreenState.PAUSE);
			break;
		case NAME:
			handleCancel();
			break;
		default:
			break;
		}
	}

	/**
	 * True as soon as any slot of game.hub.actors is filled; an all-empty array gives false.
	 */
	private boolean hasPlacedActor() {
		boolean placed = false;
		for (int index = 0; index < game.hub.actors.length; index++) {
			if (game.hub.actors[index] != null) {
				placed = true;
				break;
			}
		}
		return placed;
	}

	/**
	 * Recycles the chosen background and every placed actor and nulls the references, so a later
	 * session starts with an empty stage.
	 */
	private void clearPlacedActors() {
		if (sceneBackground != null) {
			sceneBackground.recycle();
			sceneBackground = null;
		}
		for (int index = 0; index < game.hub.actors.length; index++) {
			if (game.hub.actors[index] != null) {
				game.hub.actors[index].recycle();
				game.hub.actors[index] = null;
			}
		}
	}

	/**
	 * Rebuilds both panels from all visible packs, not just the selected one: actors go into
	 * actorPanel and scenes into packagePanel, and each view is indexed in actorSprites. If
	 * loading the bitmaps fails, the error is logged and the overlay is shown.
	 */
	private void populatePanels() {
		actorPanel.clearItems();
		actorPanel.recycle();
		packagePanel.clearItems();
		packagePanel.recycle();
		for (Pack pack : game.getVisibleItems()) {
			for (Actor actor : pack.getActors()) {
				TaggedView<Actor> actorSprite = new TaggedView<Actor>(actor, toPixels(128),
						toPixels(128), actor);
				actorPanel.addItem(actorSprite);
				actorSprites.put(actor, actorSprite);
			}
			for (Scene scene : pack.getScenes()) {
				TaggedView<Scene> sceneSprite = new TaggedView<Scene>(scene, toPixels(128),
						toPixels(128), scene);
				packagePanel.addItem(sceneSprite);
				actorSprites.put(scene, sceneSprite);
			}
		}
		try {
			actorPanel.load(scene);
			packagePanel.load(scene);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception in changing actor pack", e);
			overlay.setVisible(true);
			Log.e(LOG_TAG, "Exception in changing actor pack", e);
			overlay.setVisible(true);
		}
	}

	/**
	 * Closes both panels and picks the next state. After any recording it goes to FINISHED or
	 * PAUSE. The first time before recording it stays in SELECTION, opens the actor panel and
	 * plays the actor clip. Otherwise it goes to INITIALIZE and plays the start clip once.
	 */
	private void returnToSelection() {
		setPanelVisible(false, actorPanel);
		setPanelVisible(false, packagePanel);
		placesButton.setOn(true);
		charsButton.setOn(true);
		if (animationPlayed) {
			if (finished) {
				setState(ScreenState.FINISHED);
			} else {
				setState(ScreenState.PAUSE);
			}
		} else if (introPending) {
			setPanelVisible(true, actorPanel);
			playSound(GuideStage.ACTOR);
			introPending = false;
			startPending = true;
		} else {
			setState(ScreenState.INITIALIZE);
			if (startPending) {
				playSound(GuideStage.START);
				startPending = false;
			}
		}
	}

	@Override
	public void onTimeUp() {
		setState(ScreenState.FINISHED);
		recorder.pause();
		finished = true;
	}

	@Override
	public void update(float timeStep) {
		super.update(timeStep);
		// The hint is shown only while nothing has been typed.
		hintButton.setVisible(nameInput.length() == 0);
		if (actorPanel.isVisible()) {
			actorStrip.setHalfExtent(game.context.getHalfExtent());
			actorPanel.setHalfExtent(game.context.getHalfExtent());
		}
		if (packagePanel.isVisible()) {
			actorStrip.setHalfExtent(game.context.getHalfExtent());
			packagePanel.setHalfExtent(game.context.getHalfExtent());
		}
		// Stage actors are moved by touch in every state except SELECTION, where the grid owns the
		// actors.
		if (state != ScreenState.SELECTION) {
			actorSlots.updatePositions(scene.getSettings());
		}
		if (state == ScreenState.START) {
			// Frames are captured only while recording, once per update.
			recorder.flushFrame(false);
		}
		updateTimer.update();
	}

	@Override
	protected void draw(Canvas2 canvas) {
		// A chosen scene replaces the default background; it is drawn first so everything else
		// appears above it.
		if (sceneBackground != null) {
			sceneBackground.draw(canvas);
		} else {
			canvas.drawBackground();
		}
		backButton.draw(canvas);
		switch (state) {
		case INITIALIZE:

			mainGroup.draw(canvas);
			actorSlots.draw(canvas);
			break;
		case SELECTION:
			// Highlight the grid cell or the scene area under the dragged item
			if (selectedActorIndex > 0) {
				// selectedActorIndex is one-based with five cells per row of 150 units. For
				// example, a value of 7 gives index 6, column 1 and row 1, so the cell is drawn
				// 150 units right of and below the grid origin.
				int index = selectedActorIndex - 1;
				float x = selectionGrid.getX() + (index % 5)
						* toPixels(150);
				float y = selectionGrid.getY() + (index / 5)
						* toPixels(150);
				scene.getCanvas().drawRect(x, y, toPixels(150),
						toPixels(150), 0xAAF2F2F2);
			} else if (overSceneArea) {
				scene.getCanvas().drawRect(toPixels(78), toPixels(228),
						toPixels(844), toPixels(325), 0x44F2F2F2);
			}
			mainGroup.draw(canvas);
			actorStrip.draw(canvas);
			if (purchaseButton != null && !purchaseButton.isRecycled()) {
				purchaseButton.draw(canvas);
			}
			if (newPackTag != null && !newPackTag.isRecycled()
					&& newPackTag.isVisible()) {
				newPackTag.draw(canvas);
			}
			packagePanel.draw(canvas);
			actorPanel.draw(canvas);
			selectionGrid.draw(canvas);
			// The dragged copy is drawn last so it stays above the panels and the grid.
			if (draggedItem != null) {
				draggedItem.draw(canvas);
			}
			break;
		case START:

			startGroup.draw(canvas);
			actorSlots.draw(canvas);
			progressBar.draw(canvas);
			break;
		case PAUSE:
		case FINISHED:
			mainGroup.draw(canvas);
			actorSlots.draw(canvas);
			break;
		case ASK_EXIT_CHEST:
		case ASK_EXIT:
		case ASK_SAVE:

			mainGroup.draw(canvas);
			// The dialog buttons are drawn again after the dim layer so they are not darkened like
			// the rest of mainGroup.
			canvas.drawARGB(200, 0, 0, 0);
			canvas.drawText(dialogText, toPixels(490), toPixels(220),
					dialogTextPaint);
			exitButton.draw(canvas);
			saveButton.draw(canvas);
			previousButton.draw(canvas);
			chestButton.draw(canvas);
			break;
		case NAME:
			canvas.drawARGB(150, 0, 0, 0);
			winFrame.draw(canvas);
			nameGroup.draw(canvas);
			hintButton.draw(canvas);
			nameKeyboard.draw(canvas);
			float nameSize = toPixels(500);
			float nameY = toPixels(170);
			canvas.drawText(nameInput.toString(), nameSize, nameY, nameTextPaint);
			notifBox.draw(canvas);
			break;
		}
		updateTimer.draw(canvas);
	}

	@Override
	public void onPress(ItemContainer source, float x, float y, int pointerId) {
	}

	@Override
	public void onDragEnd(ItemContainer source, float x, float y) {
		// The cast relies on drags coming only from the two panels, whose items are TaggedView
		// instances.
		endDrag((TaggedView<?extends BaseEntity>)source, x, y);
	}

	@Override
	public void onTap(ItemContainer source, boolean downTouch, float x,
			float y) {
		// Ignore repeated taps on the recording controls within two seconds
		if (source == startButton || source == stopButton
				|| source == resumeButton) {
			// The window counts from the last accepted tap: a start at 1000 ms and a stop at 2500
			// ms drops the stop, because 1500 is under 2000. The check runs before downTouch, so
			// it applies to both halves of a tap.
			if (System.currentTimeMillis() - lastClickTime < 2000) {
				return;
			}
			lastClickTime = System.currentTimeMillis();
		}
		if (downTouch) {
			if (source == homeButton) {
				StageScreen.this.onBack();
			} else if (source == previousButton) {
				// After setState, lastState holds the state just left. The branch below therefore
				// runs when leaving the chest dialog, whose setup parked both toggles, and it puts
				// back the toggle for the panel that is not open.
				setState(lastState);
				if (lastState == ScreenState.ASK_EXIT_CHEST) {
					if (actorPanel.isVisible()) {
						charsButton.setPosition(HIDDEN_RIGHT_X, SIDE_PANEL_Y);
						placesButton.setPosition(placesButton.getX(),
								(packagePanel.getY() + packagePanel.getHeight()
										- toPixels(65)));
					} else if (packagePanel.isVisible()) {
						placesButton.setVisible(true);
						placesButton.setPosition(HIDDEN_LEFT_X, HIDDEN_Y);
						charsButton.setPosition(charsButton.getX(),
								(actorPanel.getY() + actorPanel.getHeight()
										- toPixels(65)));
					}
				}
			} else if (source == charsButton) {
				setPanelVisible(true, actorPanel);
				this.setState(ScreenState.SELECTION);
			} else if (source == placesButton) {
				setPanelVisible(true, packagePanel);
				this.setState(ScreenState.SELECTION);
			} else if (source == startButton) {
				// Guide clips are stopped so they are not heard during recording.
				if (backgroundPlayer != null && backgroundPlayer.isPlaying()) {
					backgroundPlayer.stop();
				}
				if (effectPlayer != null && effectPlayer.isPlaying()) {
					effectPlayer.stop();
				}
				// The state changes only when the recorder accepts start, so a refused start
				// leaves the screen in INITIALIZE.
				if (recorder.start()) {
					setState(ScreenState.START);
					this.animationPlayed = true;
					game.trackEvent(ScreenLabel.STAGE, EventLabel.RECORD_ANIMATION, "Play", 0);
				}
			} else if (source == stopButton) {
				if (recorder.pause()) {
					this.setState(ScreenState.PAUSE);
					game.trackEvent(ScreenLabel.STAGE, EventLabel.RECORD_ANIMATION, "Pause", 0);
				}
				if (resumePending) {
					playSound(GuideStage.RESUME);
					resumePending = false;
				}
			} else if (source == resumeButton) {
				if (backgroundPlayer != null && backgroundPlayer.isPlaying()) {
					backgroundPlayer.stop();
				}
				if (effectPlayer != null && effectPlayer.isPlaying()) {
					effectPlayer.stop();
				}
				if (recorder.resume()) {
					this.setState(ScreenState.START);
				}
			} else if (source == confirmButton) {
				this.returnToSelection();
			} else if (source == forwardButton) {
				this.setState(ScreenState.ASK_SAVE);
				game.trackEvent(ScreenLabel.STAGE, EventLabel.FORWARD, null, 0);
				if (backgroundPlayer != null) {
					backgroundPlayer.stop();
				}
			} else if (source == saveButton) {
				this.setState(ScreenState.NAME);
				// The screen becomes the keyboard listener, so the keyboard's done action reaches
				// onDone, which saves.
				nameKeyboard.setListener(this);
				nameKeyboard.setBuffer(nameInput);
				scene.getSettings().addTouchListener(nameKeyboard);
				nameKeyboard.setActive(true);
				if (namePending) {
					playSound(GuideStage.NAME);
					namePending = false;
				}
			} else if (source == exitButton) {
				// The exit button means different things per dialog: in ASK_SAVE it discards
				// without saving, and in ASK_EXIT_CHEST it leaves for the chest.
				if (state == ScreenState.ASK_SAVE) {
					game.trackEvent(ScreenLabel.ANIMATION_SAVE_WIN, EventLabel.SAVE,
							"no", 0);
					exitToScreen(null);
				} else if (state == ScreenState.ASK_EXIT_CHEST) {
					exitToScreen(Screen.CHEST);
				} else if (state == ScreenState.ASK_EXIT) {
					exitToScreen(null);
				}
			} else if (source == purchaseButton || source == newPackTag) {
				// With an empty stage and nothing recorded, purchase leaves for the chest
				// directly; otherwise it asks first, because leaving clears the work.
				if (!hasPlacedActor() && !animationPlayed) {
					if (AppSession.isActive) {
						updateTimer.start(Screen.CHEST);
					} else {
						ChestScreen chest = new ChestScreen(game);
						game.registerScreen(chest);
						game.context.setLifecycle(chest);
					}
				} else {
					this.setState(ScreenState.ASK_EXIT_CHEST);
				}

			} else if (source == overlay) {
				// In SELECTION the overlay acts like confirm; in the other states it acts like the
				// previous button.
				if (state == ScreenState.SELECTION) {
					returnToSelection();
				} else {
					setState(lastState);
					if (lastState == ScreenState.ASK_EXIT_CHEST) {
						if (actorPanel.isVisible()) {
							charsButton.setPosition(HIDDEN_RIGHT_X, SIDE_PANEL_Y);
							placesButton.setPosition(placesButton.getX(),
									(packagePanel.getY() + packagePanel.getHeight()
											- toPixels(65)));
						} else if (packagePanel.isVisible()) {
							placesButton.setVisible(true);
							placesButton.setPosition(HIDDEN_LEFT_X, HIDDEN_Y);
							charsButton.setPosition(charsButton.getX(),
									(actorPanel.getY() + actorPanel.getHeight()
											- toPixels(65)));
						}
					}
				}
			} else if (source == chestButton) {
				// Unlike exitToScreen, this creates a new chest screen without looking in the
				// registry.
				game.context.setLifecycle(new ChestScreen(game));
			}
		}
	}

	@Override
	public void onLayoutChanged(KeyboardLayout layout) {
		// Both Persian layouts use the Koodak font for the typed name and every other layout uses
		// Arial; the typeface is reloaded from assets on each switch.
		if (layout == KeyboardLayout.PERSIAN
				|| layout == KeyboardLayout.PERSIAN_SYM) {
			nameTextPaint.setTypeface(Typeface.createFromAsset(
					game.context.getAssets(), FontType.KOODAK.getPath()));
		} else {
			nameTextPaint.setTypeface(Typeface.createFromAsset(
					game.context.getAssets(), FontType.ARIAL.getPath()));
		}
	}

	/**
	 * Selecting an item in either panel highlights the pack it belongs to in the strip; nothing
	 * changes if that pack is already selected.
	 */
	public void onItemSelected(TaggedView<?extends BaseEntity> item) {
		if (item.item instanceof PackElement) {
			PackElement selectedItem = (PackElement) item.item;
			PackItem itemPack = packageItems.get(selectedItem.getPack());
			if (itemPack != selectedPackage) {
				selectedPackage = itemPack;
				for (PackItem pack : packageItems.values()) {
					pack.setSelected(false);
				}
				itemPack.setSelected(true);
			}
		}
	}

	public void onDragMoved(TaggedView<? extends BaseEntity> source, float x, float y) {
		if (source.item instanceof Actor) {
			// slotAt results of 0 or less become -1, so a positive value always stands for a grid
			// cell under the finger.
			selectedActorIndex = selectionGrid.slotAt(x, y);
			if (selectedActorIndex <= 0) {
				selectedActorIndex = -1;
			}
		} else if (source.item instanceof Scene) {
			overSceneArea = isInPlayArea(x, y);
		}
		// Centres the copy on the finger; for example, a width of 125 at x = 400 places its left
		// edge at 337.5.
		float posX = x - draggedItem.getWidth() / 2;
		float posY = y - draggedItem.getHeight() / 2;
		draggedItem.setPosition(posX, posY);
	}

	@Override
	protected void releaseResources() {
		// Removes touch groups, stops listening for calls and releases the guide player when the
		// screen goes away.
		releaseAssets();
		if (callListener != null) {
			TelephonyManager telManager = (TelephonyManager) game.context
					.getSystemService(Context.TELEPHONY_SERVICE);
			telManager.listen(callListener, PhoneStateListener.LISTEN_NONE);
		}
		if (backgroundPlayer != null) {
			try {
				backgroundPlayer.stop();
				backgroundPlayer.release();
				backgroundPlayer = null;
			} catch (Exception e) {
				Log.e(LOG_TAG, e.getMessage());
			}
		}
		// A recording still running is paused and shown as PAUSE, so returning to the screen
		// resumes from the pause controls.
		if (state == ScreenState.START) {
			recorder.pause();
			setState(ScreenState.PAUSE);
		}
		backgroundCache.bitmap.recycle();
	}

	@Override
	public void onDragStart(ItemContainer source, float x, float y) {
		startDrag((TaggedView<?extends BaseEntity>)source, x, y);
	}

	@Override
	public void onDragMove(ItemContainer source, float x, float y) {
		onDragMoved((TaggedView<?extends BaseEntity>)source, x, y);
	}

	@Override
	public Screen getScreenType() {
		return Screen.STAGE;
	}

	/**
	 * Creates a copy of the panel item at slot size to follow the finger, and sets the first
	 * highlight from the start point exactly as onDragMoved does. A load failure only prints the
	 * stack trace and leaves the copy unpositioned.
	 */
	public void startDrag(TaggedView<?extends BaseEntity> source, float x, float y) {
		if (source.item instanceof Actor) {
			selectedActorIndex = selectionGrid.slotAt(x, y);
			if (selectedActorIndex <= 0) {
				selectedActorIndex = -1;
			}
		} else if (source.item instanceof Scene) {
			overSceneArea = isInPlayArea(x, y);
		}
		draggedItem = new TaggedView<BaseEntity>(source.getSource(), SLOT_WIDTH,
				SLOT_HEIGHT, source.item);
		try {
			draggedItem.load(getApp());
			float posX = x - draggedItem.getWidth() / 2;
			float posY = y - draggedItem.getHeight() / 2;
			draggedItem.setPosition(posX, posY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void endDrag(TaggedView<?extends BaseEntity> source, float x, float y) {
		// The copy is discarded before handling the drop, so draggedItem is null again whatever
		// the outcome.
		draggedItem.recycle();
		draggedItem = null;
		if ((source.item instanceof Actor)
				&& selectionGrid.slotAt(x, y) > -1) {
			Actor actor = (Actor)source.item;
			// The cell comes from the last highlight, not from the drop point: a value of 3 gives
			// slot 2. When the highlight is -1 the slot is -2, so placeActor falls back to the
			// first free slot.
			placeActor(actor, selectedActorIndex - 1);
			game.trackEvent(ScreenLabel.STAGE, EventLabel.CHOOSE_ACTOR, actor.getName(), 0);
		} else if (source.item instanceof Scene && isInPlayArea(x, y)) {
			try {
				Scene scene = (Scene) source.item;
				if (sceneBackground != null) {
					sceneBackground.recycle();
				}
				sceneBackground = new BitmapKey(scene, toPixels(844),
						toPixels(506));
				sceneBackground.setPosition(toPixels(78), toPixels(47));
				sceneBackground.load(StageScreen.this.scene);
				Log.i(LOG_TAG, "Dragged Package Location " + scene.getName());
				game.trackEvent(ScreenLabel.STAGE, EventLabel.CHOOSE_SCENE, scene.getName(), 0);
				game.hub.background = scene;
				playIntro();
			} catch (Exception e) {
				Log.e(LOG_TAG,
						"Exception in Loading Background of scene");
			}
		}
		// Highlight state is reset for the kind that was dragged so draw stops highlighting after
		// the drop.
		if (source.item instanceof Actor) {
			selectedActorIndex = -1;
		} else if (source.item instanceof Scene) {
			overSceneArea = false;
		}
	}

	@Override
	public void onBackPressed() {
		onBack();
	}

	@Override
	public void onDone() {
		// The keyboard's done action saves exactly as the confirm button does.
		exitToScreen(null);
	}

	@Override
	protected void onLoad() {
		// Runs on each load: call listening starts, the app's own music stops, and sound is turned
		// off until exitToScreen or saveCartoon turns it back on.
		listenForCalls();
		if (game.mediaPlayer != null) {
			game.mediaPlayer.stop();
			game.mediaPlayer.release();
			game.mediaPlayer = null;
			game.soundEnabled = false;
		}
		// With the guide voice on, the persisted count rises on each load: 0 becomes 1 on the
		// first load, and 1 becomes 2 on the second, which turns the guide voice off, so the third
		// load takes the else branch and clears the pending clips.
		if (game.getSettings().getBoolean(PrefKey.GUIDE_VOICE, true)) {
			tutorialStage++;
			game.getSettings().putInt(PrefKey.STAGE_TUTORIAL, tutorialStage);
			if (tutorialStage == 2) {
				game.getSettings().putBoolean(PrefKey.GUIDE_VOICE, false);
			}
		} else {
			introPending = false;
			resumePending = false;
			namePending = false;
			nameSoundPending = false;
		}
		if (running) {
			if (introPending) {
				playSound(GuideStage.SCENE);
			}
		}
		// Reapplying the current state registers its touch groups again, since releaseResources
		// removed them.
		setState(state);
		try {
			// Decodes the selected-package background into the holder shared by all strip entries;
			// a failure is logged and leaves the old bitmap in place.
			backgroundCache.bitmap = BitmapDecoder.decodeScaled(
					artworkCache.getArtwork(ButtonId.SELECETD_PACKAGE1.getKey()),
					scene);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Could not initiate package selection background in stageScreen", e);
		}
	}

	@Override
	public void stop() {
		super.stop();
		// Clearing running stops onLoad from replaying the scene intro until exitToScreen sets it
		// again.
		running = false;
	}
}
