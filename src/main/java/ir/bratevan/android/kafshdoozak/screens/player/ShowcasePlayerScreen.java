/*
 * Runs a full-screen player for one showcase cartoon. Its buttons, labels, slider and tooltips are
 * built once, from the constructor, and each widget is stored by ControlKey in a map that is
 * shared with a ButtonStateManager and with an overlay screen held by a ScreenNavigator. Tappable
 * widgets sit in a container whose listener is a PlayerListener built with this screen. Network
 * actions begin updateTimer before a request and finish it in the callback or when moving on. A
 * successful verification updates the cartoon's flags and badges and then hands the next list item
 * to CartoonLoader; on release the player is paused and a watched view may be reported.
 */
package ir.bratevan.android.kafshdoozak.screens.player;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.screen.Screen;
import ir.bratevan.android.kafshdoozak.screens.showcase.BaseCartoonScreen;
import ir.bratevan.android.kafshdoozak.screens.showcase.Badge;
import ir.bratevan.android.kafshdoozak.screens.showcase.CartoonLoader;
import ir.bratevan.android.kafshdoozak.screens.showcase.ShowcaseView;
import ir.bratevan.android.kafshdoozak.screens.showcase.SnapShotSource;
import ir.bratevan.android.kafshdoozak.screens.edit.ProgressSlider;
import ir.bratevan.android.kafshdoozak.screens.morecartoon.MoreCartoonScreen;
import ir.bratevan.android.kafshdoozak.screens.export.ExportScreen;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.BaseScreen;
import ir.bratevan.android.kafshdoozak.util.analytic.ActionLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.android.kafshdoozak.util.animation3.NavAnimationPlayer;
import ir.bratevan.android.kafshdoozak.util.animation3.PlayState;
import ir.bratevan.android.kafshdoozak.util.share.ShareSender;
import ir.bratevan.android.kafshdoozak.util.model.data.Cartoon;
import ir.bratevan.android.kafshdoozak.util.model.data.CartoonList;
import ir.bratevan.android.kafshdoozak.util.model.data.LongPairFlag;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.CandidateState;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.CartoonStateRequest;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.UserSearchRequest;
import ir.bratevan.android.kafshdoozak.util.network.CartoonRequester;
import ir.bratevan.android.kafshdoozak.util.network.CartoonStateRequester;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozak.util.network.upload.CartoonInfo;
import ir.bratevan.android.kafshdoozak.util.screen.CtaChecker;
import ir.bratevan.android.kafshdoozak.util.screen.ScreenNavigator;
import ir.bratevan.android.kafshdoozak.util.screen.TimedCallback;
import ir.bratevan.android.kafshdoozak.util.sprite.FontType;
import ir.bratevan.android.kafshdoozak.util.sprite.WidgetFactory;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.engine.input.Activatable;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.core.callback.Callback;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.BitmapSprite;
import ir.bratevan.frameroid.sprite.DashedBorder;
import ir.bratevan.frameroid.sprite.DashedBorderBuilder;
import ir.bratevan.frameroid.sprite.LabelNode;
import ir.bratevan.frameroid.sprite.ScrollableContainer;
import ir.bratevan.frameroid.sprite.ShadowLabel;
import ir.bratevan.frameroid.sprite.ToggleImage;
import ir.bratevan.frameroid.sprite.Tooltip;
import ir.bratevan.frameroid.sprite.Widget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowcasePlayerScreen extends BaseScreen {

	static final String TAG = ShowcasePlayerScreen.class.getName();
	BitmapSprite play, pause, back, export, shareLink;
	BitmapSprite nextCartoon, previousCartoon;
	/**
	 * Every registered widget is stored here by its key. handleStateChange casts its entry to
	 * ToggleImage, so only toggle widgets may be looked up there.
	 */
	private Map<ControlKey, Widget> buttonStates;
	/**
	 * Receives only the widgets registered as active.
	 */
	ButtonStateManager stateRecorder;
	private ScreenNavigator menu;
	private BitmapSprite footer;
	ToggleImage verify, unverify, selection, changeEvent;
	ProgressSlider knob;
	NavAnimationPlayer player;
	Cartoon cartoon;
	/**
	 * The overlay placed in menu: ShareCancelScreen on tablets and UserShareScreen otherwise. Both
	 * are given the same widget map and state manager.
	 */
	private ir.bratevan.android.kafshdoozak.screens.player.BaseScreen controller;
	LabelNode likeButton;
	DashedBorder canceler;

	private Tooltip userName, cartoonName;
	/**
	 * Set just before playback starts in initViews; shouldCountView measures watch time from it.
	 */
	private long startTime;
	ShareSender playerHelper;
	/**
	 * Holds only the widgets that take taps; the footer and both name tooltips are left out.
	 */
	private ScrollableContainer<Widget> clickHub;
	/**
	 * Set only from the increaseView callback; shouldCountView refuses to count while it is true.
	 */
	boolean viewCounted;
	/**
	 * Position of item in items, taken from indexOf, so it is -1 when item is not in the list.
	 * navigateCartoon steps from it.
	 */
	private int index;
	private List<ShowcaseView> items;
	ShowcaseView item;
	SnapShotSource playlist;
	/**
	 * Same object as this, kept so anonymous callbacks can pass the screen as a parent.
	 */
	BaseScreen host;
	private final boolean tablet;
	ShadowLabel userCartoons;

	public ShowcasePlayerScreen(final AppSession context, final NavAnimationPlayer player,
			final ShowcaseView showcaseView, boolean isTablet, List<ShowcaseView> fullItems,
			SnapShotSource playlist) {
		super(context);
		this.player = player;
		this.item = showcaseView;
		this.tablet = isTablet;
		this.items = fullItems;
		this.playlist = playlist;
		host = this;

		// Runs last because it reads item, items, playlist, tablet and player, which are set just
		// above.
		initViews();
	}

	/**
	 * Reads the toggle's current on state and sets the three verification toggles from it. For
	 * example, SELECTION off gives verify and selection on with unverify off, while VERIFY or
	 * UNVERIFY on clears all three. Keys outside these three cases change nothing, but the cast to
	 * ToggleImage still runs first.
	 */
	private void handleStateChange(ControlKey delete) {

		boolean on = ((ToggleImage) buttonStates.get(delete)).isOn();

		switch (delete) {
		case VERIFY:
			if (on) {
				setButtonVisibility(false, false, false);
			} else {
				setButtonVisibility(true, false, false);
			}
			break;
		case SELECTION:
			if (on) {
				setButtonVisibility(true, false, false);
			} else {
				setButtonVisibility(true, false, true);
			}
			break;
		case UNVERIFY:
			if (on) {
				setButtonVisibility(false, false, false);
			} else {
				setButtonVisibility(false, true, false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Pauses playback and shows updateTimer while the state request runs. On success, the toggles,
	 * the cartoon flags and the item's badges are set for the new state, and navigateCartoon(true)
	 * moves on; it passes updateTimer to the next load, or finishes it when there is no next item.
	 * Any other status finishes the timer and shows a connection error for 3000 ms.
	 */
	void submitVerification(final CandidateState state, final ControlKey controlKey) {
		player.pause();
		CartoonStateRequest cartoonStateRequest = new CartoonStateRequest(item.getData().getInfo().getId(), state);

		updateTimer.begin();

		CartoonStateRequester cartoonStateSender = new CartoonStateRequester();
		cartoonStateSender.changeState(cartoonStateRequest, new Callback<TaskResult>() {
			@Override
			public void accept(TaskResult result) {
				switch (result.getStatus()) {
				case SUCCESS:

					handleStateChange(controlKey);
					// cartoon is the same object as item.getData().getInfo(), set in initViews, so
					// these flag changes show in the showcase item's data too.
					Cartoon cartoonSource = cartoon;
					switch (state) {
					// Verifying drops candidacy but keeps the selected, top and popular badges in
					// line with the cartoon's own flags.
					case VERIFIED:
						cartoonSource.setVerified(true);
						cartoonSource.setCandidateForSelected(false);
						item.setBadge(Badge.CANDIDATE_SELECTION, false);
						item.setBadge(Badge.SELECTED, cartoonSource.getBeingAtSelected());
						item.setBadge(Badge.TOP, cartoonSource.getBeingAtTop());
						item.setBadge(Badge.POPULAR, BaseCartoonScreen.isPlayable(cartoonSource));
						item.setBadge(Badge.VERIFIED, true);
						sendLike(true);
						break;
					case UNVERIFIED:
						cartoonSource.setVerified(false);
						cartoonSource.setCandidateForSelected(false);
						item.setBadge(Badge.CANDIDATE_SELECTION, false);
						item.setBadge(Badge.VERIFIED, false);
						item.setBadge(Badge.POPULAR, false);
						sendLike(false);
						break;
					// A candidate is also verified, so both flags are set together.
					case SELECTED_CANDIDATE:
						cartoonSource.setCandidateForSelected(true);
						cartoonSource.setVerified(true);
						item.setBadge(Badge.SELECTED, cartoonSource.getBeingAtSelected());
						item.setBadge(Badge.TOP, cartoonSource.getBeingAtTop());
						item.setBadge(Badge.CANDIDATE_SELECTION, true);
						item.setBadge(Badge.VERIFIED, true);
						item.setBadge(Badge.POPULAR, BaseCartoonScreen.isPlayable(cartoonSource));
						sendLike(true);
						break;
					// This case sends no like and keeps the VERIFIED badge shown.
					case UN_SELECTED_CANDIDATE:
						cartoonSource.setCandidateForSelected(false);
						cartoonSource.setBeingAtSelected(false);
						item.setBadge(Badge.CANDIDATE_SELECTION, false);
						item.setBadge(Badge.SELECTED, false);
						item.setBadge(Badge.TOP, cartoonSource.getBeingAtTop());
						item.setBadge(Badge.VERIFIED, true);
						item.setBadge(Badge.SELECTED, false);
						item.setBadge(Badge.POPULAR, BaseCartoonScreen.isPlayable(cartoonSource));
						break;
					// null is the not-viewed value for both the flag and the badge, matching the
					// null check in syncCartoonState.
					case NOT_VIEWED:
						cartoonSource.setVerified(null);
						item.setBadge(Badge.VERIFIED, null);
						sendLike(false);
						break;
					default:
						break;
					}

					// Runs after every successful reply, including states that fall to default.
					navigateCartoon(true);

					break;
				default:
					updateTimer.finish();
					showNotice(context.context.getString(R.string.error_connection_server), 3000L);
					break;
				}
			}
		});
	}

	/**
	 * Sets the selected flag and the label's liked state from newData. Counts change only when
	 * likeCounts is non-null, so the DUPLICATED_ENTITY and NOT_FOUND paths keep the old number.
	 * The end value of the pair is written to the label, the cartoon and the showcase item.
	 */
	private void applyLike(LongPairFlag likeCounts, boolean newData) {

		item.getData().setSelected(newData);
		likeButton.selectSource(newData);

		if (likeCounts != null) {
			likeButton.setText(likeCounts.getEndValue().toString());
			item.getData().getInfo().setLikeCount(likeCounts.getEndValue());
			item.setLikeCount(likeCounts.getEndValue());
		}
	}

	private void addOverlay(ir.bratevan.android.kafshdoozak.util.screen.Screen secondary) {
		menu.setScreen(secondary);
	}

	/**
	 * Every widget goes into buttonStates. Active ones are also handed to stateRecorder, and a
	 * non-null clickEvents adds the widget as a tap target.
	 */
	private void registerButton(Widget button, ControlKey key, Activatable<Widget> clickEvents, boolean active) {
		buttonStates.put(key, button);

		if (active) {
			stateRecorder.setView(key, button);
		}

		if (clickEvents != null) {
			clickEvents.add(button);
		}

	}

	/**
	 * Example: with 5 items and index 4, next gives position 5, which is out of range, so the
	 * timer is ended and a notice shows for 3000 ms. With index -1 (item not found), next gives 0
	 * and loads the first item. In range, CartoonLoader gets the target item, the parent screen,
	 * updateTimer and the same list and playlist, so the new player can keep navigating.
	 */
	void navigateCartoon(boolean next) {
		int position;
		if (next) {
			position = index + 1;
		} else {
			position = index - 1;
		}

		if (position >= 0 && position < items.size()) {
			CartoonLoader.downloadAndUnzipCartoon(items.get(position), getParent(), updateTimer, tablet, items, playlist);
			return;
		}

		if (updateTimer.isActive()) {
			updateTimer.finish();
		}

		showNotice(context.context.getString(R.string.showcase_no_more_cartoon), 3000L);
	}

	/**
	 * The arguments are the verify, unverify and selection toggle states, in that order.
	 */
	private void setButtonVisibility(boolean v, boolean u, boolean s) {
		verify.setOn(v);
		unverify.setOn(u);
		selection.setOn(s);
	}

	/**
	 * Runs without updateTimer, and a failed status is only logged. DUPLICATED_ENTITY marks the
	 * cartoon liked and NOT_FOUND marks it unliked, both without new counts.
	 */
	private void sendLike(final boolean setLike) {

		CartoonRequester cartoonDataSender = new CartoonRequester();
		Long id = cartoon.getId();
		cartoonDataSender.setLike(context, id, setLike, new Callback<TaskResult>() {
			@Override
			public void accept(TaskResult result) {

				LongPairFlag likeCounts = (LongPairFlag) result.getUser();
				switch (result.getStatus()) {
				case SUCCESS:

					applyLike(likeCounts, setLike);
					break;
				case DUPLICATED_ENTITY:
					applyLike(null, true);
					break;
				case NOT_FOUND:
					applyLike(null, false);
					break;
				default:
					Log.e(TAG, "error in liking animation");
					break;
				}
			}
		});
	}

	/**
	 * The map, the container and stateRecorder must exist before registerButton is called. cartoon
	 * and index are set after registration but before syncCartoonState, which reads cartoon. menu
	 * is created before addOverlay hands it the controller.
	 */
	private void initViews() {

		buttonStates = new HashMap<ControlKey, Widget>();

		clickHub = new ScrollableContainer<Widget>();

		playerHelper = new ShareSender(CartoonLoader.getCartoonUnzipFolder(item), item.getData().getInfo());

		// Starts hidden and is registered as inactive, so stateRecorder never gets it, yet it
		// still takes taps.
		canceler = new DashedBorderBuilder().setVisible(false).setScale(1000F, 600F).build();

		back = WidgetFactory.createButton(PlayerButton.BACK.getResourceId(), true, true, imageLoaders, context);
		play = WidgetFactory.createButton(PlayerButton.PLAY.getResourceId(), true, true, imageLoaders, context);
		pause = WidgetFactory.createButton(PlayerButton.PAUSE.getResourceId(), true, true, imageLoaders, context);
		export = WidgetFactory.createButton(PlayerButton.EXPORT.getResourceId(), true, true, imageLoaders, context);
		shareLink = WidgetFactory.createButton(PlayerButton.SHARE_LINK.getResourceId(), true, true, imageLoaders,
				context);
		footer = WidgetFactory.createButton(PlayerButton.FOOTER.getResourceId(), false, false, imageLoaders, context);

		verify = WidgetFactory.createImage(PlayerButton.VERIFY.getResourceId(), imageLoaders);
		unverify = WidgetFactory.createImage(PlayerButton.UNVERIFY.getResourceId(), imageLoaders);
		nextCartoon = WidgetFactory.createImage(PlayerButton.NEXT_CARTOON.getResourceId(), imageLoaders);
		previousCartoon = WidgetFactory.createImage(PlayerButton.PREVIOUS_CARTOON.getResourceId(), imageLoaders);
		selection = WidgetFactory.createImage(PlayerButton.SELECTION.getResourceId(), imageLoaders);

		changeEvent = WidgetFactory.createImage(PlayerButton.CHANGE_EVENT.getResourceId(), imageLoaders);

		knob = new ProgressSlider(context.itemDao.getArtwork(PlayerButton.KNOB.getResourceId()),
				tablet ? ScaleHelper.toPixels(445F) : ScaleHelper.toPixels(525F), ScaleHelper.toPixels(5F),
				context.context.getSettings(), player);

		// Export sits further right on tablets (921 against 774), at the same height.
		WidgetFactory.setPosition(export, tablet ? 921F : 774F, 523F);

		// Copies the app's body paint so the typeface, color, size and centering set here do not
		// alter the shared paint.
		Paint subBaseLabel = new Paint(AppSession.getInstance().fileStore.getBodyPaint());
		Typeface tf = Typeface.createFromAsset(AppSession.getInstance().context.getAssets(), FontType.KOODAK.getPath());
		subBaseLabel.setTypeface(tf);
		subBaseLabel.setColor(0xFFBF1E2E);
		subBaseLabel.setTextSize(ScaleHelper.toPixels(20F));
		subBaseLabel.setTextAlign(Paint.Align.CENTER);
		subBaseLabel.setColor(0xFFBF1E2E);
		// The initial like state uses the item's selected flag, with null treated as not liked.
		likeButton = new LabelNode(PlayerButton.LIKE.findView(), PlayerButton.UNLIKE.findView(), item.getData()
				.getInfo().getLikeCount().toString(), subBaseLabel, item.getData().getSelected() != null ? item.getData()
				.getSelected() : false, getApp());
		likeButton.setTextOffset(ScaleHelper.toPixels(31F), ScaleHelper.toPixels(55F));
		imageLoaders.add(likeButton);

		Paint subBaseText = new Paint();
		subBaseText.setTypeface(Typeface.createFromAsset(AppSession.getInstance().context.getAssets(),
				FontType.KOODAK.getPath()));
		subBaseText.setColor(0xFF333333);
		subBaseText.setTextSize(ScaleHelper.toPixels(20F));
		// Names are right-aligned on tablets and centered on phones. The user-cartoons label uses
		// a copy that is always centered.
		subBaseText.setTextAlign(tablet ? Paint.Align.RIGHT : Paint.Align.CENTER);
		subBaseText.setAntiAlias(true);

		Paint paint = new Paint(subBaseText);
		paint.setTextAlign(Paint.Align.CENTER);

		// Both tooltips share subBaseText and the same x, with the user name drawn 35 scaled units
		// above the cartoon name.
		userName = new Tooltip(tablet ? ScaleHelper.toPixels(900F) : ScaleHelper.toPixels(960F),
				ScaleHelper.toPixels(540F), false, item.getData().getInfo().getUserName(), subBaseText);

		cartoonName = new Tooltip(tablet ? ScaleHelper.toPixels(900F) : ScaleHelper.toPixels(960F),
				ScaleHelper.toPixels(575F), false, item.getData().getInfo().getName(), subBaseText);

		userCartoons = new ShadowLabel(
				context.itemDao.getArtwork(PlayerButton.USER_CARTOONS.getResourceId()),
				item.getData().getInfo().getUserName(), paint);

		userCartoons.setTextOffset(ScaleHelper.toPixels(147F), ScaleHelper.toPixels(31F));

		stateRecorder = new ButtonStateManager(player, tablet);

		registerButton(back, ControlKey.BACK, clickHub, true);
		registerButton(play, ControlKey.PLAY, clickHub, true);
		registerButton(pause, ControlKey.PAUSE, clickHub, true);
		registerButton(likeButton, ControlKey.LIKE, clickHub, true);
		registerButton(shareLink, ControlKey.SHARE_LINK, clickHub, true);
		registerButton(userCartoons, ControlKey.USER_CARTOONS, clickHub, true);
		registerButton(knob, ControlKey.NAVIGATION, clickHub, true);

		registerButton(export, ControlKey.EXPORT, clickHub, true);

		registerButton(verify, ControlKey.VERIFY, clickHub, true);
		registerButton(changeEvent, ControlKey.CHANGE_EVENT, clickHub, true);

		registerButton(unverify, ControlKey.UNVERIFY, clickHub, true);
		registerButton(nextCartoon, ControlKey.NEXT_CARTOON, clickHub, true);
		registerButton(previousCartoon, ControlKey.PREVIOUS_CARTOON, clickHub, true);
		registerButton(selection, ControlKey.SELECTION, clickHub, true);
		registerButton(canceler, ControlKey.CANCELER, clickHub, false);
		// The footer and the name tooltips get no click container, so stateRecorder holds them but
		// they never receive taps.
		registerButton(footer, ControlKey.FOOTER, null, true);
		registerButton(userName, ControlKey.USER_NAME, null, true);
		registerButton(cartoonName, ControlKey.CARTOON_NAME, null, true);

		imageLoaders.add(knob);
		imageLoaders.add(userCartoons);

		cartoon = item.getData().getInfo();
		// Returns -1 when item is not in items.
		index = items.indexOf(item);

		// Only tablets sync the verification toggles and call setHidden for LIKE with false.
		// Phones use UserShareScreen and skip both.
		if (tablet) {
			controller = new ShareCancelScreen(buttonStates, stateRecorder, true);
			syncCartoonState();
			stateRecorder.setHidden(ControlKey.LIKE, false);
		} else {
			controller = new UserShareScreen(buttonStates, stateRecorder, false);
		}

		menu = new ScreenNavigator();
		clickHub.addListener(new PlayerListener(this));
		drawables.add(clickHub);
		// startTime is taken just before play so that the watch time in shouldCountView starts
		// with playback.
		startTime = System.currentTimeMillis();
		player.play();
		addOverlay(controller);

		context.trackAppView(ActionLabel.SHOWCASE_PLAYER);

	}

	/**
	 * Candidacy is checked before the verified value, so a candidate shows verify and selection
	 * together. When getVerified is null, candidacy is not read and all three toggles are turned
	 * off.
	 */
	private void syncCartoonState() {
		if (cartoon.getVerified() != null) {

			if (cartoon.getCandidateForSelected()) {
				setButtonVisibility(true, false, true);
				Log.i(TAG, "this cartoon is Candidate for Selection");
			} else if (cartoon.getVerified()) {
				setButtonVisibility(true, false, false);
				Log.i(TAG, "this cartoon is Verified");
			} else {
				setButtonVisibility(false, true, false);
				Log.i(TAG, "this cartoon is UnVerified");
			}
		} else {
			setButtonVisibility(false, false, false);
			Log.i(TAG, "this cartoon is not Viewed");
		}

		long eventId = playlist.getEvent().getId();

		// For event id 1 or an event that takes no cartoons, CHANGE_EVENT gets setHidden with
		// false. Otherwise the toggle is on when the cartoon belongs to a different event than the
		// playlist.
		if (eventId == 1 || !playlist.getEvent().isSendable()) {
			stateRecorder.setHidden(ControlKey.CHANGE_EVENT, false);
		} else {
			changeEvent.setOn(eventId != cartoon.getEventId());
		}
	}

	// A view counts once a third of the cartoon was watched, not by its own uploader, and only once.
	private boolean shouldCountView() {

		// Example: 40,500 ms elapsed gives 40 s. With a time length of 120 the threshold is 40,
		// and 40 > 40 fails, so one more second is needed.
		long timeDiffToSeconds = (System.currentTimeMillis() - startTime) / 1000;

		boolean goodView = timeDiffToSeconds > (item.getData().getInfo().getTimeLength() / 3);
		// Compares the uploader's email with the signed-in user's email.
		boolean me = item.getData().getInfo().getUserEmail().equals(context.getUserInfo().getEmail());
		return goodView && !me && !viewCounted;
	}

	/**
	 * updateTimer covers the CTA check and is finished before either outcome. On success, playback
	 * pauses, analytics are sent, and an ExportScreen is registered and made current. It is built
	 * from the unzip folder, buildShareInfo and the check's timing, with this screen as its
	 * parent. A failed check shows a connection error for 4000 ms.
	 */
	final void requestExport() {
		updateTimer.begin();
		CtaChecker checker = new CtaChecker();
		checker.checkCta(new TimedCallback() {
			@Override
			public void onResult(boolean valid, boolean fromCache, long timePassed) {
				updateTimer.finish();
				if (valid) {
					player.pause();
					CartoonLoader.sendShowcaseAnalytics(playlist, EventLabel.SHOWCASE_EXPORT, host);

					BaseScreen secondary;
					secondary = new ExportScreen(context, CartoonLoader.getCartoonUnzipFolder(item),
							buildShareInfo(), timePassed, fromCache);

					secondary.setParent(host);
					context.registerScreen(secondary);
					context.context.setLifecycle(secondary);
				} else {
					showNotice(context.context.getString(R.string.error_connection_server), 4000l);
				}
			}

		});
	}

	/**
	 * Sends the opposite of the current selected flag, with null counting as not liked. Only a
	 * successful new like is tracked, with the cartoon's event name; an unlike is not.
	 * DUPLICATED_ENTITY and NOT_FOUND set the flag to liked and unliked without counts, and any
	 * other status shows a server error.
	 */
	final void toggleLike() {
		updateTimer.begin();

		boolean undoLike = item.getData().getSelected() != null ? item.getData().getSelected() : false;
		CartoonRequester cartoonDataSender = new CartoonRequester();
		cartoonDataSender.setLike(context, cartoon.getId(), undoLike ? false : true, new Callback<TaskResult>() {
			@Override
			public void accept(TaskResult result) {
				LongPairFlag likeCounts = (LongPairFlag) result.getUser();
				updateTimer.finish();
				switch (result.getStatus()) {
				case SUCCESS:
					applyLike(likeCounts, undoLike ? false : true);
					if (!undoLike) {
						context.trackEvent(ScreenLabel.SHOWCASE, EventLabel.SHOWCASE_LIKE, item.getData().getInfo()
								.getEventName(), 0L);
					}
					break;
				case DUPLICATED_ENTITY:
					applyLike(null, true);
					break;
				case NOT_FOUND:
					applyLike(null, false);
					break;
				default:
					showSecondaryMessage(R.string.error_server);
					break;
				}
			}
		});

	}

	/**
	 * Asks for the first page, up to 90 of the uploader's cartoons, identified by id, email and
	 * name. The timer is finished on both paths. A null or empty list shows a message instead of
	 * navigating. Otherwise a MoreCartoonScreen opens with this screen as parent and a
	 * SnapShotSource carrying the same request.
	 */
	final void requestUserCartoons() {

		UserSearchRequest req = new UserSearchRequest();

		req.setUserId(item.getData().getInfo().getUserId());
		req.setEmail(item.getData().getInfo().getUserEmail());
		req.setUserName(item.getData().getInfo().getUserName());
		req.setOffset(0);
		req.setLength(90);
		updateTimer.begin();

		final ir.bratevan.android.kafshdoozak.util.network.CartoonLoader cl = new ir.bratevan.android.kafshdoozak.util.network.CartoonLoader();
		cl.loadCartoons(req, new Callback<TaskResult>() {
			@Override
			public void accept(TaskResult result) {
				switch (result.getStatus()) {
				case SUCCESS:
					updateTimer.finish();
					CartoonList cartoonList = (CartoonList) result.getUser();
					List<Cartoon> cartoons = cartoonList.getCartoons();

					SnapShotSource ss = new SnapShotSource();
					if (cartoons == null || cartoons.isEmpty()) {
						showSecondaryMessage(R.string.user_cartoons_unverified);
					} else {
						ss.setUser(req);

						BaseScreen secondary = new MoreCartoonScreen(context, cartoonList.getCartoons(), ss);
						secondary.setParent(ShowcasePlayerScreen.this);
						context.context.setLifecycle(secondary);

						context.trackEvent(ScreenLabel.SHOWCASE, EventLabel.SHOWCASE_SEARCH, null, 0L);
					}

					break;
				default:
					updateTimer.finish();
					Log.e(TAG, "error happened " + result.getStatus());
					showSecondaryMessage(R.string.error_connection_server);
					break;
				}
			}

		});
	}

	/**
	 * Advances the player, the slider, the overlay and the timer once per frame, after the base
	 * update.
	 */
	@Override
	public void update(float deltaTime) {
		super.update(deltaTime);
		player.update();
		knob.update();
		menu.update();
		updateTimer.update();
	}

	/**
	 * Draws the animation first, then the overlay and the timer, so later calls appear on top.
	 */
	@Override
	protected void draw(Canvas2 canvas) {
		player.render(canvas);
		menu.draw(canvas);
		updateTimer.draw(canvas);
	}

	/**
	 * Pauses any playback that is not idle, then reports a view if shouldCountView allows.
	 * viewCounted changes only when the request answers: true on success and false otherwise. The
	 * view analytics go out with the parent screen, not this one.
	 */
	@Override
	protected void releaseResources() {
		if (player.getState() != PlayState.IDLE) {
			player.pause();
		}

		if (shouldCountView()) {
			CartoonRequester cartoonSocialRequester = new CartoonRequester();
			cartoonSocialRequester.increaseView(context, item.getData().getInfo().getId(),
					new Callback<TaskResult>() {
						@Override
						public void accept(TaskResult result) {
							switch (result.getStatus()) {
							case SUCCESS:
								Log.i(TAG, "cartoon view Increased Successfully");
								viewCounted = true;
								break;
							default:
								Log.e(TAG, "error in increasing View Count");
								viewCounted = false;
								break;
							}
						}
					});

			CartoonLoader.sendShowcaseAnalytics(playlist, EventLabel.VIEW_CARTOON, getParent());
		}

	}

	@Override
	public Screen getScreenType() {
		return Screen.SHOW_CASE_PLAYER;
	}

	/**
	 * Leaving by pause lets music play again and hides any pending timer before going back to
	 * the parent screen.
	 */
	@Override
	public void onBackPressed() {
		// Undoes the soundEnabled = false that onLoad sets when it stops the media player.
		context.soundEnabled = true;
		if (updateTimer.isActive()) {
			updateTimer.finish();
		}
		context.context.setLifecycle(getParent());
	}

	/**
	 * A null verified value is sent as false. The event id is copied only when verified is true
	 * and is left unset otherwise.
	 */
	public CartoonInfo buildShareInfo() {
		CartoonInfo shareInfo = new CartoonInfo();
		final Cartoon cartoonData = item.getData().getInfo();
		shareInfo.setId(cartoonData.getId());
		shareInfo.setName(cartoonData.getName());
		shareInfo.setUserName(cartoonData.getUserName());
		shareInfo.setDescription(cartoonData.getDescription());
		shareInfo.setVerified(cartoonData.getVerified() != null ? (Boolean) cartoonData.getVerified() : false);
		shareInfo.setUserEmail(cartoonData.getUserEmail());
		if (cartoonData.getVerified() != null && cartoonData.getVerified()) {
			shareInfo.setEventId(cartoonData.getEventId());
		}
		return shareInfo;
	}

	/**
	 * player.restore runs on every load, before the media player check.
	 */
	@Override
	protected void onLoad() {
		// The shared media player is stopped, released and cleared so no later code reuses the
		// released instance. Background music is switched off only in that case.
		player.restore();
		if (context.mediaPlayer != null) {
			context.mediaPlayer.stop();
			context.mediaPlayer.release();
			context.mediaPlayer = null;
			context.soundEnabled = false;
		}

	}

	/**
	 * Disposes the player handed in by the constructor, after the base release; this screen does
	 * not create the player.
	 */
	@Override
	public void release() {
		super.release();
		player.dispose();
	}

}
