/*
 * Lists the saved animations in a vertical slider, three to a row, under a red header toolbar with
 * buttons for going back, exporting, taking an avatar photo, creating a new animation and opening
 * the showcase. A mode field (NORMAL, RENAME, DELETE) decides, through setMode, which sprite
 * groups get touches and which dialog overlay draw paints over the list. Each frame, update turns
 * a held, still touch on a cartoon into showing that item's buttons, and rename ends in onDone,
 * which copies the files under the new name and deletes the old ones. onLoad starts guide voice
 * and music, decodes the frame bitmaps that every list item shares, then refreshSlider rebuilds
 * the list; releaseResources recycles those bitmaps and stops sounds. The static renderer is set
 * by the constructor and used by the static file helpers, so a screen must be built before they
 * run.
 */
package ir.bratevan.android.kafshdoozak.screens.gallery;

import static ir.bratevan.frameroid.core.ScaleHelper.toPixels;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.entity.ArtworkCache;
import ir.bratevan.android.kafshdoozak.screen.Screen;
import ir.bratevan.android.kafshdoozak.screens.create.StageScreen;
import ir.bratevan.android.kafshdoozak.screens.edit.PlayerScreen;
import ir.bratevan.android.kafshdoozak.screens.rateus.RateUsScreen;
import ir.bratevan.android.kafshdoozak.screens.showcase.DragMode;
import ir.bratevan.android.kafshdoozak.screens.showcase.ShowCaseScreen;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.BaseScreen;
import ir.bratevan.android.kafshdoozak.util.analytic.ActionLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.android.kafshdoozak.util.animation2.AnimationData;
import ir.bratevan.android.kafshdoozak.util.animation2.AnimationItem;
import ir.bratevan.android.kafshdoozak.util.animation2.AnimationItemRow;
import ir.bratevan.android.kafshdoozak.util.animation2.AnimationRepository;
import ir.bratevan.android.kafshdoozak.util.animation2.ItemBitmaps;
import ir.bratevan.android.kafshdoozak.util.animation3.NavAnimationPlayer;
import ir.bratevan.android.kafshdoozak.util.cache.CacheHelper;
import ir.bratevan.frameroid.core.callback.Callback;
import ir.bratevan.android.kafshdoozak.util.keyboard.KeyboardSet;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozak.util.screen.CtaChecker;
import ir.bratevan.android.kafshdoozak.util.sprite.FontType;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.Spinner;
import ir.bratevan.frameroid.bitmap.BitmapDecoder;
import ir.bratevan.frameroid.core.ImageRequest;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.engine.input.ClickCallback;
import ir.bratevan.frameroid.engine.input.ItemContainer;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Lifecycle;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.storage.Settings;
import ir.bratevan.frameroid.storage.StorageLocation;
import ir.bratevan.frameroid.sprite.BitmapKey;
import ir.bratevan.frameroid.sprite.BitmapSprite;
import ir.bratevan.frameroid.sprite.DashedBorder;
import ir.bratevan.frameroid.sprite.DashedBorderBuilder;
import ir.bratevan.frameroid.sprite.ImageSprite;
import ir.bratevan.frameroid.sprite.ScrollableContainer;
import ir.bratevan.frameroid.sprite.SlideMessage;
import ir.bratevan.frameroid.ui.keyboard.KeyboardLayout;
import ir.bratevan.frameroid.ui.keyboard.KeyboardListener;
import ir.bratevan.frameroid.widget.slider.BasicSlider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GalleryScreen extends BaseScreen implements ClickCallback<BitmapSprite>, KeyboardListener {
	private static final String TAG = GalleryScreen.class.getName();
	
	/**
	 * Static and overwritten by each new GalleryScreen; deleteCartoonFiles and saveCartoonFiles
	 * read it, so they work against the renderer of the most recently built screen.
	 */
	static Renderer renderer;

	/**
	 * One set of frame, edit, delete and export bitmaps handed to every AnimationItem in
	 * loadCartoons; filled in onLoad and recycled in releaseResources.
	 */
	private ItemBitmaps frameBitmaps;
	/**
	 * update, draw and refreshSlider all lock on this object, so a reload never runs while a frame
	 * is being stepped or painted.
	 */
	private final BasicSlider<AnimationItemRow> slider;

	private ScrollableContainer<BitmapSprite> toolbar;

	/**
	 * Buffer the keyboard writes into; setMode(RENAME) swaps in a fresh one, so draw and onDone
	 * must read this field rather than keep an old reference.
	 */
	private StringBuffer nameText;
	private GalleryMode mode;
	final AppSession context2;
	private ArtworkCache imageFactory;

	private Paint titlePaint;
	private Paint notifPaint;

	/**
	 * Cleared by openCartoon, so coming back from the player skips the guide-voice branch in
	 * onLoad.
	 */
	private boolean playTutorial = true;
	private Paint rightAlignPaint;

	public GalleryScreen(AppSession context, DragMode dragMode) {
		super(context);
		renderer = context.context;
		
		// Must be set before initComponents, which reads it to place the triangle marker.
		entryMode = dragMode;
		this.context2 = context;
		imageFactory = context.itemDao;
		// The slider starts at y 95 and is 505 tall, so it ends at 600, the bottom of the 1000 by
		// 600 design area, just under the 96-unit header bar.
		slider = new BasicSlider<AnimationItemRow>(0f, toPixels(95), toPixels(1000), 
				toPixels(505), AnimationItemRow.WIDTH, 
				AnimationItemRow.HEIGHT, renderer, false, false, false);
		initComponents();
	}

	private DragMode entryMode;
	
	private void openShareList() {
		// After the check, ShareCheckCallback opens the share-select screen or shows a notice.
		updateTimer.begin();
		new CtaChecker().checkCta(new ShareCheckCallback(this));
	}
	
	/**
	 * Starts the system camera with request code 1, asking it to write the photo into the avatar
	 * folder; if external storage is not mounted the output uri stays null.
	 */
	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			String folder = Environment.getExternalStorageDirectory() + "/acmestudio/kafshdoozak2/avatar/";
			File f = new File(folder);
			// File.mkdir creates only the last folder of the path, so this succeeds only when its
			// parent folders already exist.
			if (!f.exists()) {
				f.mkdir();
			}
			ImageRequest request = new ImageRequest("/acmestudio/kafshdoozak2/avatar//temp.pngg", StorageLocation.EXT_FILE, false);
			String path = context2.context.getStorage().getFileName(request);
			File file = new File(path);
			Uri uri = null;
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				uri = Uri.fromFile(file);
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra("return-data", true);
			context2.context.startActivityForResult(intent, 1);
			// Reached only if the camera activity started; onLoad checks soundEnabled, so no guide
			// voice or music starts on the return from the camera.
			context2.soundEnabled = false;
		}
		catch (ActivityNotFoundException e) {
			Log.d(TAG, "cannot take picture", e);
		}
	}
	
	// Handles taps on the rename and delete dialog elements.
	private void initDialogCallback() {
		// mainGroup only gets touches while setMode has it registered, that is in RENAME and
		// DELETE.
		mainGroup.addListener(new DialogClickListener(this));
	}

	private void updateGuideVisibility() // show Text and Buttons if no records
	{
		// With an empty list both the guide label and the create button show; as soon as one row
		// exists both hide, though the create button stays in the toolbar.
		boolean shouldShow = (slider.getItemCount() == 0);
		guidLabel.setVisible(shouldShow);
		createButton.setVisible(shouldShow);
	}

	private String getNameText() {
		// Trimmed so a name of only spaces counts as empty in onDone and cancels the rename.
		return nameText.toString().trim();
	}
	
	private BitmapSprite backButton, galleryIconButton;

	private BitmapSprite exportButton;

	/**
	 * Used by onLoad to decode the shared item bitmaps from the same artwork cache the buttons
	 * use.
	 */
	private CacheKey getButtonArtwork(GalleryButton gb) {
		String path = gb.getResourceName();
		return context2.itemDao.getArtwork(path);
	}

	/**
	 * Clickable buttons are built as ImageSprite and others as plain BitmapSprite; every one is
	 * added to imageLoaders so it loads together with the screen.
	 */
	private BitmapSprite addButton(GalleryButton gb, boolean touchEnabled, boolean clickable) {
		ArtworkCache imageFactory = context2.itemDao;
		CacheKey cacheKey = imageFactory.getArtwork(gb.getResourceName());
		BitmapSprite button;
		if (!clickable) {
			button = new BitmapSprite(cacheKey);
		}
		else {
			button = new ImageSprite(cacheKey);
		}
		button.setFeedbackEnabled(touchEnabled);
		imageLoaders.add(button);
		return button;
	}
	
	/**
	 * Each mode registers the touch targets it needs and removes the rest, so only one layer
	 * reacts to taps; the mode field is written last, after the sprites match it.
	 */
	void setMode(GalleryMode mode) {
		Settings settings = renderer.getSettings();
		switch (mode) {
		case RENAME:
			settings.addTouchListener(textInput);
			settings.addTouchListener(mainGroup);
			
			settings.removeTouchListener(toolbar);
			settings.removeTouchListener(slider);
			
			textInput.setActive(true);
			
			
			editWindow.setVisible(true);
			editWindow.setSpinning(true);
			
			// Hidden while the keyboard is up; setEditing(false) shows it once typing is
			// dismissed.
			confirmRenameButton.setVisible(false);

			yesDeleteButton.setVisible(false);
			noDeleteButton.setVisible(false);
			
			// A new empty buffer means draw shows the current name faded as a placeholder until
			// the user types.
			this.nameText = new StringBuffer();
			textInput.setBuffer(nameText);
			break;
		case DELETE:
			// DELETE leaves the confirm button and keyboard state as they were and only shows the
			// yes and no buttons.
			settings.addTouchListener(mainGroup);
			
			settings.removeTouchListener(textInput);
			settings.removeTouchListener(toolbar);
			settings.removeTouchListener(slider);
			
			editWindow.setVisible(false);
			
			yesDeleteButton.setVisible(true);
			noDeleteButton.setVisible(true);

			break;
		case NORMAL:
			// Back to NORMAL the toolbar and slider take touches again and every dialog sprite is
			// hidden.
			settings.addTouchListener(toolbar);
			settings.addTouchListener(slider);
			
			settings.removeTouchListener(mainGroup);
			settings.removeTouchListener(textInput);
			
			yesDeleteButton.setVisible(false);
			noDeleteButton.setVisible(false);
			
			this.editWindow.setVisible(false);
			this.confirmRenameButton.setVisible(false);
			break;
		default:
			break;
		}
		this.mode = mode;
	}

	public static void deleteCartoonFiles(AnimationItem cartoon) {
		// Frames are deleted by index 0, 1, 2 and so on, stopping at the first index whose delete
		// returns false, so frame files are expected to be numbered without gaps from 0.
		for (int i = 0; true; i++) {
			CacheKey frame = cartoon.getAnimation().getFrame(i);
			if (!renderer.getStorage().delete(frame)) {
				break;
			}
		}// frames
		
		// The kaf and image files are deleted after the frames, whatever the frame loop did.
		renderer.getStorage().delete(cartoon.getAnimation().getKafFile());
		
		renderer.getStorage().delete(cartoon.getAnimation().getImageFile());
	}

	AnimationItem cartoon;
	
	public static File avatarFile;
	
	/**
	 * Copies the kaf file, preview image and every frame to files named after the new name, then
	 * deletes the old files and points the item at new AnimationData built from that name; onDone
	 * checks name validity and clashes before calling it.
	 */
	public static void saveCartoonFiles(AnimationItem cartoon, String name) {
		CacheKey kafFile = cartoon.getAnimation().getKafFile();
		CacheKey imageFile = cartoon.getAnimation().getImageFile();
		// save kaf
		String kafName = "/animations/" + name + ".kaf";
		String imageName = "/animations/" + name + ".jpgg";
		ImageRequest kafRequest = new ImageRequest(kafName, kafFile.getLoader(), kafFile.isCacheable());
		ImageRequest imageRequest = new ImageRequest(imageName, imageFile.getLoader(), imageFile.isCacheable());
		renderer.getStorage().copyFile(cartoon.getAnimation().getKafFile(), kafRequest);
		renderer.getStorage().copyFile(cartoon.getAnimation().getImageFile(), imageRequest);
		// save frames
		for (int i = 0; true; i++) {
			String framePath = "/animations/" + name + "__" + i + ".amrr";
			CacheKey frame = cartoon.getAnimation().getFrame(i);
			ImageRequest frameRequest = new ImageRequest(framePath, frame.getLoader(), frame.isCacheable());
			if (!renderer.getStorage().copyFile(frame, frameRequest)) {
				break;
			}
		}// frames
		// Once every file has been written, the old ones go and the item is reloaded from the new name.
		deleteCartoonFiles(cartoon);
		cartoon.setAnimation(new AnimationData(name));
	}

	/**
	 * If the animation's library lists any external characters or backgrounds they are prefetched
	 * first, with the spinner running, and PlayerPrefetchCallback continues from there; otherwise
	 * the player screen opens at once.
	 */
	private void downloadResources(final NavAnimationPlayer player, final AnimationItem cartoon) {
		try{
			if (player.getLibrary().getExternalCharacters().size() > 0 || player.getLibrary().getExternalBackgrounds().size() > 0) {
				updateTimer.begin();
				CacheHelper.prefetchMissing(
						player.getLibrary().getExternalCharacters(), 
						player.getLibrary().getExternalBackgrounds(), 
						null, 
						new PlayerPrefetchCallback(this, player, cartoon));
			}
			else {
				PlayerScreen playerScreen = new PlayerScreen(context2, player, cartoon, GalleryScreen.this);
				context2.registerScreen(playerScreen);
				context2.context.setLifecycle(playerScreen);
			}
		} catch (Exception e) {
			// The spinner is finished only if begin ran, since the exception may come before the
			// prefetch started.
			if (updateTimer.isActive()) {
				updateTimer.finish();
			}
			showNotice(context2.context.getString(R.string.download_cartoon_resources), 4000l);
		}
	}

	/**
	 * true shows the keyboard and spins the edit window only when the input is not already
	 * focused; false hides the keyboard and shows the confirm button so the name can be committed.
	 */
	void setEditing(boolean show) {
		if (show) {
			if (!textInput.isFocused()) {
				textInput.setActive(true);
				editWindow.setSpinning(true);
				confirmRenameButton.setVisible(false);
			}// not already showing text input
		}// wants edit mode
		else {
			textInput.setActive(false);
			editWindow.setSpinning(false);
			confirmRenameButton.setVisible(true);
		}// edit mode cancelled
	}

	void openCartoon(AnimationItem cartoon) {
		context2.trackEvent(ScreenLabel.GALLERY, EventLabel.OPEN_CARTOON, null, 0l);
		// The player wraps this item's AnimationData; downloadResources decides whether assets
		// must be fetched before it opens.
		NavAnimationPlayer player = new NavAnimationPlayer(context2, cartoon.getAnimation());
		this.downloadResources(player, cartoon);
		playTutorial = false;
	}

	/**
	 * draw and onDone read the cartoon field, not this argument, so that field must already hold
	 * the item being renamed.
	 */
	final void startRename(AnimationItem cartoon) {
		textInput.setBuffer(nameText); // initialize change name dialog
		setMode(GalleryMode.RENAME);
	}
	
	/**
	 * Order matters: paints exist before notifBox uses notifPaint, every sprite exists before the
	 * groups are filled, and setMode(NORMAL) runs last because it touches the toolbar, slider,
	 * keyboard and dialog group.
	 */
	private void initComponents() {
		CacheKey cacheKey = context2.itemDao.getArtwork(GalleryButton.PROPIC.getResourceName());
		// The avatar starts on the default profile artwork; resume swaps its delegate to the saved
		// photo when that file exists.
		this.avatar = new DelegatingHost(cacheKey);
		this.avatarView = new BitmapKey(avatar, ScaleHelper.toPixels(125), ScaleHelper.toPixels(125));
		this.slider.setBackgroundColor(0xFFECECEC);
		this.slider.addTouchListener(new TouchListener(this));

		this.frameBitmaps = new ItemBitmaps();
		initPaints();
		String errorMessage = context2.context.getApplicationContext().getString(R.string.invalid_animation_name);
		notifBox = new SlideMessage(imageFactory.getArtwork(GalleryButton.NOTIF_BOX.getResourceName()), errorMessage, notifPaint);
		this.imageLoaders.add(notifBox);

		this.loadCartoons();
		deleteText = context2.context.getApplication().getString(R.string.delete_cartoon);
		
		this.deletePaint = context2.fileStore.getBodyPaint();
		// A copy of the shared body paint, so changing colour and size here leaves the shared
		// paint untouched.
		this.deletePaint = new Paint(deletePaint);
		this.deletePaint.setColor(Color.WHITE);
		this.deletePaint.setTextSize(ScaleHelper.toPixels(45));

		imageFactory = context2.itemDao;
		toolbar = new ScrollableContainer<BitmapSprite>();
		mainGroup = new ScrollableContainer<ItemContainer>();
		background = addButton(GalleryButton.BACKGROUND, false, false);
		header = addButton(GalleryButton.HEADER, false, false);
		guidLabel = addButton(GalleryButton.GUID, false, false);
		
		backButton = addButton(GalleryButton.BACK, true, true);
		exportButton = addButton(GalleryButton.SC_EXPORT, true, true);
		createButton = addButton(GalleryButton.CREATE_CARTOON, true, true);
		editButton = addButton(GalleryButton.PEDIT, true, true);
		confirmRenameButton = addButton(GalleryButton.CONFIRM_RENAME, true, true);
		yesDeleteButton = addButton(GalleryButton.YES_DELETE, true, true);
		noDeleteButton = addButton(GalleryButton.NO_DELETE, true, true);

		showCaseButton = addButton(GalleryButton.SHOW_CASE_ICON, true, true);
		galleryIconButton = addButton(GalleryButton.GALLERY_ICON, false, false);
		triangleButton = addButton(GalleryButton.TRIANGLE, false, false);
		
		editWindow = new Spinner(imageFactory.getArtwork(GalleryButton.EDIT_WINDOW.getResourceName()), toPixels(308), toPixels(178), toPixels(383), toPixels(2));
		this.imageLoaders.add(editWindow);
		nameText = new StringBuffer();
		textInput = new KeyboardSet(context2);
		textInput.changeLayout(KeyboardLayout.ENGLISH_SML);
		textInput.setBuffer(nameText);
		// The keyboard accepts at most 26 characters of the new name.
		textInput.setMaxLength(26);

		guidLabel.setPosition(toPixels(115), toPixels(164));
		
		backButton.setPosition(toPixels(12), toPixels(508));
		exportButton.setPosition(toPixels(900), toPixels(495));
		createButton.setPosition(toPixels(690), toPixels(400));// create cartoon button
		editButton.setPosition(toPixels(949), toPixels(10));
		this.avatarView.setPosition(toPixels(819), toPixels(10));

		showCaseButton.setPosition(toPixels(287), toPixels(5));
		galleryIconButton.setPosition(toPixels(605), toPixels(5));
		// When entered from the showcase, the marker starts under the showcase icon at x 318 and
		// moveTriangle slides it to 632 under the gallery icon.
		if (entryMode == DragMode.MOVE_TRIANGLE) {
			triangleMoving = true;
			triangleButton.setPosition(toPixels(318), toPixels(96));
		}
		else {
			triangleButton.setPosition(toPixels(632), toPixels(96));
		}
		
		confirmRenameButton.setPosition(toPixels(435), toPixels(261));
		editWindow.setPosition(toPixels(170), 0);
		noDeleteButton.setPosition(toPixels(299), toPixels(300));
		yesDeleteButton.setPosition(toPixels(545), toPixels(300));

		confirmRenameButton.setVisible(false);
		editWindow.setVisible(false);

		yesDeleteButton.setVisible(false);
		noDeleteButton.setVisible(false);
		editButton.setVisible(false);
		inputBox = new DashedBorderBuilder().setPosition(49, 120).setScale(559, 86).setClickable(true).build();
		// Covers the whole 1000 by 600 design area behind the dialogs.
		overlay = new DashedBorder(toPixels(0), toPixels(0), toPixels(1000), toPixels(600), false);
		
		toolbar.add(backButton);
		toolbar.add(exportButton);
		toolbar.add(createButton);
		toolbar.add(editButton);
		toolbar.add(avatarView);
		toolbar.add(showCaseButton);
		toolbar.add(galleryIconButton);
		toolbar.add(triangleButton);
		
		this.imageLoaders.add(avatarView);
		
		mainGroup.add(inputBox);
		mainGroup.add(notifBox);
		mainGroup.add(editWindow);
		mainGroup.add(confirmRenameButton);
		mainGroup.add(yesDeleteButton);
		mainGroup.add(noDeleteButton);
		mainGroup.add(overlay);

		initDialogCallback();
		toolbar.addListener(this);
		textInput.setListener(this);
		
		this.imageLoaders.add(background);
		this.imageLoaders.add(header);
		this.imageLoaders.add(guidLabel);
		this.imageLoaders.add(slider);
		// Only the toolbar and slider are generic drawables; dialog layers are painted by draw per
		// mode.
		drawables.add(toolbar);
		drawables.add(slider);

		setMode(GalleryMode.NORMAL);
		context2.trackAppView(ActionLabel.GALLERY);
	}
	
	private void initPaints() {
		titlePaint = context2.fileStore.getBodyPaint();
		titlePaint = new Paint(titlePaint);
		titlePaint.setTextSize(ScaleHelper.toPixels(35));
		
		notifPaint = context2.fileStore.getBodyPaint();
		notifPaint = new Paint(notifPaint);
		notifPaint.setTextSize(ScaleHelper.toPixels(30));
		notifPaint.setColor(0xFFBF1E2E);
		
		rightAlignPaint = context2.fileStore.getBodyPaint();
		rightAlignPaint = new Paint(rightAlignPaint);
		rightAlignPaint.setTextSize(ScaleHelper.toPixels(30));
		rightAlignPaint.setTextAlign(Paint.Align.RIGHT);
		rightAlignPaint.setColor(Color.WHITE);
	}

	private void loadCartoons() {
		int i = 0;
		// Animations are grouped into rows of three; for seven animations rows is 2, holding
		// indexes 0 to 5, and the remainder 1 makes a last row holding index 6. An empty list adds
		// no rows.
		List<AnimationData> list = new AnimationRepository(renderer.getStorage()).listAnimations();
		int rows = list.size() / 3; 
		for (int row = 0; row < rows; ++row) {
			AnimationItem[] cartoons = new AnimationItem[3];
			for (int k = 0; k < 3; ++k) {
				cartoons[k] = new AnimationItem(list.get(row * 3 + k), frameBitmaps);
			}
			AnimationItemRow itemRow = new AnimationItemRow(cartoons);
			slider.addItem(itemRow);
		}
		int remainder = list.size() % 3;
		if (remainder != 0) {
			AnimationItem[] cartoons = new AnimationItem[remainder];
			for (; i < remainder; ++i) {
				cartoons[i] = new AnimationItem(list.get(rows * 3 + i), frameBitmaps);
			}
			AnimationItemRow itemRow = new AnimationItemRow(cartoons);
			slider.addItem(itemRow);
		}
	}
	
	private boolean triangleMoving;

	private void moveTriangle() {
		// Steps the marker right by SCROLL_STEP each update until it reaches x 632, then clamps to
		// 632 so a step that does not divide the distance cannot overshoot, and stops the motion.
		if (triangleButton.getX() < toPixels(632)) {
			triangleButton.setX(triangleButton.getX() + ShowCaseScreen.SCROLL_STEP);
		}
		else {
			triangleButton.setX(toPixels(632));
			triangleMoving = false;
		}
	}

	final void openExportScreen() {
		// ExportCheckCallback decides what happens once the check returns.
		new CtaChecker().checkCta(new ExportCheckCallback(this));
	}
	
	/**
	 * How many times the gallery guide has played, kept under GALLERY_TUTORIAL; at 2 onLoad turns
	 * the guide voice setting off.
	 */
	private int perviousTut;

	private MediaPlayer guideVoice;

	private BitmapSprite editButton;

	BitmapSprite confirmRenameButton;

	private CacheKey avatarResource;

	private BitmapSprite background;

	private BitmapSprite header;

	private BitmapSprite guidLabel;

	private BitmapSprite createButton;

	private DelegatingHost avatar;

	private BitmapKey avatarView;

	private SlideMessage notifBox;
	
	private ScrollableContainer<ItemContainer> mainGroup;
	
	BitmapSprite yesDeleteButton;
	
	BitmapSprite noDeleteButton;
	
	DashedBorder inputBox;
	
	DashedBorder overlay;

	private Spinner editWindow;

	private BitmapSprite triangleButton;

	private BitmapSprite showCaseButton;

	private KeyboardSet textInput;

	private String deleteText;

	/**
	 * Set only by the create button, so stopSounds keeps the background music playing while moving
	 * to the stage screen.
	 */
	private boolean navigating;
	
	/**
	 * Package-private touch tracking read by update: the start time, start point and pointer of a
	 * press on a list item.
	 */
	long lastTouchTime = -1;

	TouchState touchState = TouchState.IDLE;

	float touchDownX = -1, touchDownY = -1;

	int touchPointer = -1;
	
	/**
	 * Static, so only the first back press after the process starts can show the rate dialog;
	 * later back presses go straight to the intro screen.
	 */
	private static boolean rateUsPending = true;
	
	/**
	 * Effect sounds and the guide voice always stop; the background player stops only when the
	 * screen is left without an internal navigation.
	 */
	private void stopSounds() {
		try {
			if (StageScreen.effectPlayer != null) {
				StageScreen.effectPlayer.stop();
				StageScreen.effectPlayer.release();
				StageScreen.effectPlayer = null;
			}
			if (guideVoice != null) {
				guideVoice.stop();
				guideVoice.release();
				guideVoice = null;
			}
			if (!navigating) {// was not an internal navigation but pressing home or back
				if (StageScreen.backgroundPlayer != null) {
					StageScreen.backgroundPlayer.stop();
					StageScreen.backgroundPlayer.release();
					StageScreen.backgroundPlayer = null;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Problem in playing sound", e);
		}
	}

	private void showRateUsOrGuide() {
		// The counter defaults to 1 and rises on each first back press; the dialog shows at counts
		// 2, 3, 6, 9 and 12, so at 6 it shows and stores 7, while at 15 it goes to the intro and
		// stores 16.
		int rateUsCounter = context2.getSettings().getInt(PrefKey.RATE_US_COUNTER, 1);
		if (rateUsPending) {
			if ((rateUsCounter <= 12 && rateUsCounter % 3 == 0) || rateUsCounter == 2) {// 2, 3, 6, 9, 12
				RateUsScreen dialog = new RateUsScreen(context2);
				context2.context.setLifecycle(dialog);
				rateUsCounter++;
			}
			else {// increment counter and show intro
				Lifecycle intro = context2.registry.get(Screen.LANPG);
				context2.context.setLifecycle(intro);
				rateUsCounter++;
			}
			rateUsPending = false;
			context2.getSettings().putInt(PrefKey.RATE_US_COUNTER, rateUsCounter);
		}
		else {
			Lifecycle intro = context2.registry.get(Screen.LANPG);
			context2.context.setLifecycle(intro);
		}
	}

	/**
	 * Back in RENAME takes two steps: the first only hides the keyboard, the second leaves the
	 * dialog and logs a declined rename.
	 */
	final void handleRenameBack() {
		if (this.mode == GalleryMode.RENAME) {
			if (textInput.isFocused()) {
				setEditing(false); // dismiss keyboard only
			}// back from edit mode
			else {
				setMode(GalleryMode.NORMAL);
				context2.trackEvent(ScreenLabel.EXTERNAL_EDIT, EventLabel.RENAME, "no", 0l);
			}
		}
	}
	
	@Override
	public void update(float elapsedTime) {
		super.update(elapsedTime);
		updateTimer.update();
		synchronized (slider) {
			this.slider.update(renderer.getSettings());
		}

		if (touchState == TouchState.TOUCH) {
			float x = renderer.getSettings().getPointerX(this.touchPointer);
			float y = renderer.getSettings().getPointerY(this.touchPointer);

			float delta = Math.abs(x - touchDownX) + Math.abs(y - touchDownY);
			if (System.currentTimeMillis() - lastTouchTime > 500l) {
				if (delta < 20) {
					touchState = TouchState.ENTERING;
					this.cartoon.setShowButtons(true);
					context2.trackEvent(ScreenLabel.GALLERY, EventLabel.EXTERNAL_EDIT_CARTOON, null, 0l);
				}
				else {
					touchState = TouchState.IDLE;
				}
			}// waited enough
		}
		if (triangleMoving) {
			moveTriangle();
		}
	}
	
	//=======================================================================
	// draw
	//=======================================================================
	@Override
	protected void draw(Canvas2 canvas) {
		if (slider.getItemCount() == 0) // no records here
		{
			background.draw(canvas);
			guidLabel.draw(canvas);
		}
		else {
			synchronized (slider) {
				slider.draw(canvas);
			}
		}
		canvas.drawRect(0, 0, toPixels(1000), toPixels(96), 0xFFBF1E2E);
		// main buttons
		this.toolbar.draw(renderer.getCanvas());
		switch (mode) {
		case RENAME:
			// Both dialogs dim everything under them with a black fill at alpha 150.
			canvas.drawARGB(150, 0, 0, 0);
			mainGroup.draw(canvas);
			textInput.draw(canvas);
			float xOffset = toPixels(500);
			float yOffset = toPixels(170);

			// An empty buffer shows the current name at alpha 50 as a placeholder; once text is
			// typed it shows at full alpha.
			if (!nameText.toString().equals("")) {
				titlePaint.setAlpha(255);
				canvas.drawText(nameText.toString(), xOffset, yOffset, titlePaint);
			}// not empty
			else {
				titlePaint.setAlpha(50);
				canvas.drawText(cartoon.getAnimation().getName(), xOffset, yOffset, titlePaint);
			}// empty
			
			notifBox.draw(canvas);
			break;
		case DELETE:
			canvas.drawARGB(150, 0, 0, 0);
			canvas.drawText(deleteText, toPixels(490), toPixels(220), deletePaint);
			mainGroup.draw(canvas);
			break;
		default:
			break;
		}
		updateTimer.draw(canvas);
	}

	@Override
	public void onLayoutChanged(KeyboardLayout current) {
		if (current != KeyboardLayout.PERSIAN && current != KeyboardLayout.PERSIAN_SYM) {
			titlePaint.setTypeface(Typeface.createFromAsset(context2.context.getAssets(), FontType.ARIAL.getPath()));
		}
		else {
			titlePaint.setTypeface(Typeface.createFromAsset(context2.context.getAssets(), FontType.KOODAK.getPath()));
		}
	}

	private Paint deletePaint;

	@Override
	public void onPress(BitmapSprite sprite, float x, float y, int pointerId) {
	}

	@Override
	public void onTap(BitmapSprite sprite, boolean inBounds, float touchX, float touchY) {
		if (inBounds) {
			if (sprite == backButton) {
				showRateUsOrGuide();
			}// back button
			else if (sprite == createButton) {
				navigating = true;
				StageScreen stage = new StageScreen(context2);
				context2.registerScreen(stage);
				renderer.setLifecycle(stage);
			}// create cartoon
			else if (sprite == editButton) {
			}// edit
			else if (sprite == this.avatarView) {
				takePicture();
			}
			else if (sprite == exportButton) {
				openShareList();
			}
			else if (sprite == showCaseButton) {
				if (!triangleMoving) {
					ShowCaseScreen showCase = (ShowCaseScreen) context2.registry.get(Screen.SHOW_CASE);
					if (showCase == null) {
						showCase = new ShowCaseScreen(context2, DragMode.MOVE_TRIANGLE);
						context2.registry.put(Screen.SHOW_CASE, showCase);
					}// not created before
					showCase.setTriangleMoving(true);
					context2.context.setLifecycle(showCase);
				}// not yet clicked
			}
		}// in bounds
	}
	
	@Override
	protected void releaseResources() {
		this.frameBitmaps.background.recycle();
		this.frameBitmaps.editIcon.recycle();
		this.frameBitmaps.deleteIcon.recycle();
		this.frameBitmaps.exportIcon.recycle();
		stopSounds();
	}

	@Override
	public Screen getScreenType() {
		return Screen.GALLERY;
	}

	@Override
	public void onBackPressed() {
		if (mode == GalleryMode.DELETE) {
			setMode(GalleryMode.NORMAL);
			context2.trackEvent(ScreenLabel.EXTERNAL_EDIT, EventLabel.DELETE, "no", 0l);
		}
		else if (mode == GalleryMode.RENAME) {
			handleRenameBack();
		}
		else
		{
			showRateUsOrGuide();
		}
	}

	@Override
	public void onDone() {
		AnimationRepository animations = new AnimationRepository(renderer.getStorage());
		if (getNameText().equals("")) {
			setMode(GalleryMode.NORMAL);
		}// no value
		else {
			boolean alreadyExists = animations.exists(getNameText());
			if (AnimationRepository.isValidName(getNameText()) && !alreadyExists) {
				saveCartoonFiles(cartoon, getNameText());
				setMode(GalleryMode.NORMAL);
				context2.trackEvent(ScreenLabel.EXTERNAL_EDIT, EventLabel.RENAME, "yes", 0l);
			}// success
			else {
				if (alreadyExists) {
					notifBox.setText(context2.context.getString(R.string.duplicate_animation_name));
				}
				else {
					notifBox.setText(context2.context.getString(R.string.invalid_animation_name));
				}
				notifBox.setVisible(true);
			}
		}
	}

	@Override
	public void resume() {
		// Checked on every resume, so a photo saved by the camera shows as the avatar when the
		// user comes back; this runs before super.resume.
		avatarResource = new ImageRequest("/acmestudio/kafshdoozak2/avatar//avatar.pngg", StorageLocation.EXT_FILE, false);
		String path = context2.context.getStorage().getFileName(avatarResource);
		avatarFile = new File(path);
		if (avatarFile.exists()) {
			this.avatar.delegate = avatarResource;
		}
		super.resume();
	}
	
	@Override
	protected void onLoad() {
		try {
			this.perviousTut = context2.getSettings().getInt(PrefKey.GALLERY_TUTORIAL, 0);
			
			if (perviousTut == 0) {
				context2.getSettings().putInt(PrefKey.GALLERY_TUTORIAL, 0);
			}
			boolean guideVoiceOn = context2.getSettings().getBoolean(PrefKey.GUIDE_VOICE, true);
			boolean backgroundMusicOn = context2.getSettings().getBoolean(PrefKey.BACKGROUND_MUSIC, true);

			if (playTutorial && context2.soundEnabled) {
				// The guide voice plays only when no stage background player is alive and the
				// voice setting is on; with a live background player the counter still rises
				// without playing.
				if (StageScreen.backgroundPlayer == null) {
					if (guideVoiceOn) {
						guideVoice = MediaPlayer.create(context2.context.getApplicationContext(), R.raw.guide_gallery);
						guideVoice.start();
						perviousTut++;
						context2.getSettings().putInt(PrefKey.GALLERY_TUTORIAL, perviousTut);
					}
				}
				else {// back music was started whether voice or back music
					perviousTut++;
					context2.getSettings().putInt(PrefKey.GALLERY_TUTORIAL, perviousTut);
				}
				if (perviousTut == 2) {
					context2.getSettings().putBoolean(PrefKey.GUIDE_VOICE, false);
				}
			}
			
			if (context2.soundEnabled && backgroundMusicOn) {
				// The app-wide music player is created once and looped; later loads only restart
				// it if it is paused.
				if (context2.mediaPlayer == null) {
					context2.mediaPlayer = MediaPlayer.create(context2.context.getApplicationContext(), R.raw.back_music);
					context2.mediaPlayer.setLooping(true);
					context2.mediaPlayer.start();
				}
				else if (!context2.mediaPlayer.isPlaying()) {
					context2.mediaPlayer.start();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Problem in playing sound", e);
		}

		try
		{
			frameBitmaps.background = BitmapDecoder.decodeScaled(getButtonArtwork(GalleryButton.CARTOON_FRAME), renderer);
			frameBitmaps.deleteIcon = BitmapDecoder.decodeScaled(getButtonArtwork(GalleryButton.DELETE_CARTOON), renderer);
			frameBitmaps.editIcon = BitmapDecoder.decodeScaled(getButtonArtwork(GalleryButton.EDIT_CARTOON), renderer);
			frameBitmaps.exportIcon = BitmapDecoder.decodeScaled(getButtonArtwork(GalleryButton.EXPORT), renderer);
		}
		catch (Exception ex)
		{
			Log.e(TAG, "Could not init common image wrapper bitmaps", ex);
		}
		
		refreshSlider();
	}

	/**
	 * Reloads the slider items, since they might have changed.
	 */
	public void refreshSlider()
	{
		try
		{
			synchronized (slider) {
				this.slider.clearItems();
				this.slider.resetScroll();
				this.loadCartoons();
				this.slider.load(renderer);
				// hide/show components
				this.updateGuideVisibility();
			}
		}
		catch (Exception ex)
		{
			Log.e(TAG, "Could not initiate slider after item deletion", ex);
		}
	}
}
