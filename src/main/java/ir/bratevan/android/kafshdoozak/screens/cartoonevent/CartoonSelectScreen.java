/*
 * Lets the user pick one of their animations for an event, preview it, upload it as a zipped
 * package, and then share it or open the showcase. A row tap sets previewItem and points the
 * AnimationManager at it. The yes button, or onLoad after a pending registration, validates the
 * animation and checks its length against the event limit. It then zips the Kaf file and frames
 * and hands a CartoonUploadCallback to the manager's load. CartoonUploadResultCallback stores
 * cartoonResult and shows uploadScreen; sharing needs that result and answers through
 * ShareLinkCallback, whose flag the next onLoad turns into opening the showcase. updateTimer is
 * begun before each network step and finished in its callback.
 */
package ir.bratevan.android.kafshdoozak.screens.cartoonevent;

import android.util.Log;

import ir.bratevan.android.kafshdoozak.screen.Screen;
import ir.bratevan.android.kafshdoozak.screens.editprofile.mode.RegisterMode;
import ir.bratevan.android.kafshdoozak.screens.signup.gender.GenderScreen;
import ir.bratevan.android.kafshdoozak.screens.showcase.DragMode;
import ir.bratevan.android.kafshdoozak.screens.showcase.ShowCaseScreen;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.BaseScreen;
import ir.bratevan.android.kafshdoozak.util.analytic.ActionLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.android.kafshdoozak.util.animation2.AnimationItem;
import ir.bratevan.android.kafshdoozak.util.animation2.AnimationItemRow;
import ir.bratevan.android.kafshdoozak.util.animation3.AnimationManager;
import ir.bratevan.android.kafshdoozak.util.share.ShareSender;
import ir.bratevan.android.kafshdoozak.util.model.data.Cartoon;
import ir.bratevan.android.kafshdoozak.util.model.data.Event;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.AddCartoonRequest;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozak.util.screen.cartoon.BaseCartoonScreen;
import ir.bratevan.android.kafshdoozak.util.sprite.WidgetFactory;
import ir.bratevan.android.kafshdoozak.util.user.User;
import ir.bratevan.android.kafshdoozak.util.zip.ZipUtil;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.core.ImageRequest;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.sprite.BitmapKey;
import ir.bratevan.frameroid.sprite.BitmapSprite;
import ir.bratevan.frameroid.sprite.Widget;
import ir.bratevan.frameroid.storage.StorageLocation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CartoonSelectScreen extends BaseCartoonScreen {

  private static final String TAG = CartoonSelectScreen.class.getName();
  /**
   * Supplies the upload's event id and length limit; its name labels every analytics event sent
   * from here.
   */
  Event event;
  /**
   * Set only by a successful upload; while it is null the share button does nothing.
   */
  Cartoon cartoonResult;
  ir.bratevan.android.kafshdoozak.util.screen.Screen uploadScreen;
  /**
   * Raised by ShareLinkCallback and cleared the next time onLoad consumes it.
   */
  boolean shareLinkReady;
  /**
   * Created on the first row tap and pointed at the new animation on each later tap; it validates
   * the sound file and runs the load step that precedes the upload.
   */
  private AnimationManager soundFileChecker;
  private BitmapSprite confirmButton;
  private BitmapSprite backgroundView;
  private BitmapSprite shareButton;
  private BitmapSprite shareInviterButton;
  /**
   * startTime and duration together feed recordFreeTicketTime.
   */
  private long startTime;
  private long duration;
  /**
   * Set when the user is sent off to register, so onLoad can resume the upload once they return
   * registered.
   */
  private boolean pendingRegistration;
  private ShareSender shareSender;

  public CartoonSelectScreen(AppSession context, long duration, Event event) {
    super(context);
    this.event = event;
    this.duration = duration;
    setUpScreen();
  }

  private void setUpScreen() {
    startTime = System.currentTimeMillis();
    context.trackAppView(ActionLabel.SELECT_CARTOON);
    backgroundView =
        WidgetFactory.createButton(CartoonButton.BACKGROUND.getKey(), false, false, imageLoaders, this.context);
    shareButton =
        WidgetFactory.createButton(CartoonButton.SHARE.getKey(), true, true, imageLoaders, this.context);
    shareInviterButton =
        WidgetFactory.createButton(CartoonButton.SHARE_INVITER.getKey(), true, true, imageLoaders, this.context);

    confirmButton =
        new BitmapKey(context.itemDao.getArtwork(CartoonButton.CONFIRM.getKey()), ScaleHelper.toPixels(70f),
            ScaleHelper.toPixels(70f));
    imageLoaders.add(confirmButton);
    shareSender = new ShareSender(null);
    // CONFIRM and SHARE go into container at indices 0 and 1; BACKGROUND and SHARE_INVITER are
    // registered without a container.
    registerButton(confirmButton, CartoonButtonId.CONFIRM, container, 0);
    registerButton(shareButton, CartoonButtonId.SHARE, container, 1);
    registerButton(backgroundView, CartoonButtonId.BACKGROUND, null);
    registerButton(shareInviterButton, CartoonButtonId.SHARE_INVITER, null);
    // The upload screen gets the same buttons map, so it draws the very widgets whose taps this
    // screen compares against.
    uploadScreen = new EventUploadScreen(buttons);
    confirmText.setText(
        AppSession.getInstance().context.getApplication().getString(R.string.event_ask_upload));
    headerText.setText(AppSession.getInstance().context.getApplication()
        .getString(R.string.event_select_cartoon_header));
  }

  /**
   * Falls back to 300 when the event gives no limit or a zero one. For a limit of 300, a 304.9 s
   * animation becomes 304 after integer division, which is under 305, so it uploads. A 305 s
   * animation shows the notice instead.
   */
  private void checkDurationAndUpload() {
    Long maxDuration;
    if (event.getMaxTime() != null && event.getMaxTime() != 0L) {
      maxDuration = event.getMaxTime();
    } else {
      maxDuration = 300L;
    }
    if (previewItem.getAnimation().getTotalTime() / 1000L < maxDuration + 5L) {
      uploadCartoon();
    } else {
      // For 300 the notice is the first text then 5 with the second text; a zero part is dropped.
      // For 90 it reads 1 with the second text and 30 with the third.
      long hour = maxDuration / 60L;
      long minute = maxDuration % 60L;
      String initial = context.context.getString(R.string.event_cartoon_max_1);
      String hourString = context.context.getString(R.string.event_cartoon_max_2);
      String minutString = context.context.getString(R.string.event_cartoon_max_3);
      showNotice(initial
          + (hour > 0L ? hour + hourString : "")
          + (minute > 0L ? minute + minutString : ""), 4000L);
      context.trackEvent(ScreenLabel.EVENT, EventLabel.CARTOON_TOO_LONG, event.getName(), 0L);
    }
  }

  /**
   * Does nothing when zipping failed, since zipCartoonFiles has already shown the error. Otherwise
   * it starts the timer and fills the request from the previewed animation, with its length in
   * whole seconds. The network upload only starts once soundFileChecker.load reports back through
   * CartoonUploadCallback.
   */
  private void uploadCartoon() {

    CacheKey zipFile = zipCartoonFiles();
    if (zipFile != null) {
      String data = context.context.getStorage().getFileName(zipFile);
      updateTimer.begin();
      AddCartoonRequest request = new AddCartoonRequest();
      request.setEventId(event.getId());
      request.setName(previewItem.getAnimation().getName());
      request.setDescription("Description");
      request.setTag("TAG");
      request.setTimeLength(previewItem.getAnimation().getTotalTime() / 1000L);
      ImageRequest sourceFile = new ImageRequest(zipFile.getPath(), StorageLocation.EXT_FILE, true);
      soundFileChecker.load(new CartoonUploadCallback(this, request, sourceFile, zipFile));
    }
  }

  /**
   * Builds a randomly named archive under the cache folder from the Kaf file followed by frames 0,
   * 1, 2 and so on. The loop stops at the first frame file that does not exist, so a gap drops
   * every later frame; counter++ sits inside the condition, so it also advances on the stopping
   * check.
   */
  private CacheKey zipCartoonFiles() {
    String zipName = UUID.randomUUID().toString().concat(".zip");
    ImageRequest zipFile = new ImageRequest("cache/cartoonsZip/" + zipName, StorageLocation.EXT_FILE, true);

    List<String> filenames = new ArrayList<>();
    filenames.add(context.context.getStorage().getFileName(previewItem.getAnimation().getKafFile()));
    int counter = 0;
    String framePath;
    while (new File(
        framePath = context.context.getStorage().getFileName(
            previewItem.getAnimation().getFrame(counter++)))
        .exists()) {
      filenames.add(framePath);
    }
    // On failure the user returns to the header screen with a notice, and null is returned, which
    // uploadCartoon treats as nothing to send.
    try {
      ZipUtil.zip(filenames, context.context.getStorage().getFileName(zipFile));
    } catch (IOException e) {
      Log.e(TAG, "error in zip the file animation to send for event", e);
      navigator.setScreen(headerScreen);
      showNotice(context.context.getString(R.string.event_general_error), 3000L);
      zipFile = null;
    }
    return zipFile;
  }

  /**
   * Stores the time spent on this screen plus the duration passed to the constructor. For example,
   * 20000 ms here plus a duration of 40000 stores 60000; it runs only after a successful upload.
   */
  final void recordFreeTicketTime() {
    long resetTime = System.currentTimeMillis() - startTime + duration;
    context.getSettings().putLong(PrefKey.LAST_FREE_GOLDEN_TICKET_TIME, resetTime);
  }

  @Override protected void onRowDown(AnimationItemRow swarm, float x, float y, int pointer) {
  }

  /**
   * Only a tap inside a row that lands on an item changes the preview and opens the preview
   * screen.
   */
  @Override protected void onRowTap(AnimationItemRow swarm, boolean inside, float x, float y) {
    if (inside) {
      AnimationItem item = swarm.getItemAt(x, y);
      if (item != null) {
        // The tapped item's animation is wrapped in a new item drawn with this screen's preview frame.
        previewItem = new AnimationItem(item.getAnimation(), previewFrame);
        if (soundFileChecker == null) {
          soundFileChecker = new AnimationManager(previewItem.getAnimation());
        }
        soundFileChecker.setSource(previewItem.getAnimation());
        previewScreen.setPreview(previewItem);
        navigator.setScreen(previewScreen);
      }
    }
  }

  @Override protected void onWidgetDown(Widget swarm, float x, float y, int pointer) {

  }

  /**
   * Accepts names of 1 to 39 characters; any other length sends the user to registration instead
   * of uploading.
   */
  private boolean isNicknameValid() {
    return context.getUserInfo().getName().length() < 40 && context.getUserInfo().getName().length() > 0;
  }

  /**
   * Builds a fresh event-mode showcase each time, replaces the registry entry with it, and makes
   * it the active lifecycle.
   */
  private void openShowCase() {
    ShowCaseScreen showcase = new ShowCaseScreen(context, DragMode.EVENT);
    context.registry.put(Screen.SHOW_CASE, showcase);
    context.context.setLifecycle(showcase);
  }

  @Override protected void onWidgetTap(Widget swarm, boolean inside, float x, float y) {
    if (inside) {
      if (swarm == yesButton) {
        if (isNicknameValid()) {
          // Switches to the header screen before the checks, so any notice appears over it.
          navigator.setScreen(headerScreen);
          // A damaged sound file stops the flow here, so only a valid animation reaches the length
          // check.
          if (soundFileChecker.validate()) {
            checkDurationAndUpload();
          } else {
            showNotice(context.context.getString(R.string.event_animation_soundFile_is_Damaged), 4000L);
          }
        } else {
          // Reuses a registered GenderScreen if there is one, otherwise creates and registers it;
          // either way it is reset to basic registration with a new User before it is shown.
          GenderScreen screen = (GenderScreen) context.registry.get(Screen.GENDER);
          if (screen == null) {
            screen = new GenderScreen(context, new User(), RegisterMode.BASIC_REGISTER);
            context.registry.put(Screen.GENDER, screen);
          }
          screen.updateMode(RegisterMode.BASIC_REGISTER, new User());
          // Set before leaving so that onLoad resumes the upload when this screen comes back with
          // the user registered.
          pendingRegistration = true;
          context.context.setLifecycle(screen);
          showNotice(context.context.getString(R.string.event_registration_required), 5000L);
        }
      } else if (swarm == noButton) {
        navigator.setScreen(headerScreen);
      } else if (swarm == backButton) {
        onBackPressed();
      } else if (swarm == confirmButton) {
        openShowCase();
      } else if (swarm == shareButton) {
        // Sharing needs both a previewed animation and an uploaded cartoon; before a successful
        // upload the tap only sets the animation on the sender.
        if (previewItem != null) {
          shareSender.setAnimation(previewItem.getAnimation());
          if (cartoonResult != null) {
            shareSender.setCartoon(cartoonResult);
            updateTimer.begin();
            shareSender.share(new ShareLinkCallback(this));
            context.trackEvent(ScreenLabel.EVENT, EventLabel.EVENT_SHARE_LINK, event.getName(), 0L);
          }
        }
      }
    }
  }

  @Override public ir.bratevan.android.kafshdoozak.screen.Screen getScreenType() {
    return Screen.EVENT_SELECT_CARTOON;
  }

  @Override
  public void onBackPressed() {
    // Preview goes back to the header screen, the header screen returns to the event screen, and
    // the upload screen opens the showcase. Back does nothing on any other sub-screen.
    if (navigator.getCurrentScreen() == previewScreen) {
      navigator.setScreen(headerScreen);
    } else if (navigator.getCurrentScreen() == headerScreen) {
      BaseScreen eventScreen = context.registry.get(Screen.EVENT);
      context.context.setLifecycle(eventScreen);
    } else if (navigator.getCurrentScreen() == uploadScreen) {
      openShowCase();
    }
  }

  /**
   * A pending upload resumes before super.onLoad, and the showcase opens after it. The flag is
   * cleared first, so each successful share link opens it once.
   */
  @Override protected void onLoad() {
    if (pendingRegistration && context.getUserInfo().isBasicRegistered()) {
      pendingRegistration = false;
      navigator.setScreen(headerScreen);
      if (soundFileChecker.validate()) {
        checkDurationAndUpload();
      } else {
        showNotice(context.context.getString(R.string.event_animation_soundFile_is_Damaged), 4000L);
      }
    }
    super.onLoad();
    if (shareLinkReady) {
      shareLinkReady = false;
      openShowCase();
    }
  }
}
