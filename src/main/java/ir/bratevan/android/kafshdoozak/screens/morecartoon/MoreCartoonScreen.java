/*
 * Shows a scrolling grid of cartoon thumbnails, three per row, for one data source such as an
 * event, a user or a search, and loads more cartoons as the user scrolls to the end. initViews
 * builds the header, title and TouchSlider, then asks the CartoonLoader adapter for a first batch,
 * which appendRows splits into CartoonRow items; each cell's image is fetched asynchronously
 * through CacheHelper. onEdgeEnd requests further batches, guarded by the loading flag, and
 * appendExtraRows tops up the short last row before adding new ones. Taps on a loaded cell either
 * open the cartoon or a guide page, and onLoad and releaseResources decode and recycle the shared
 * ShowcaseBitmaps frames.
 */
package ir.bratevan.android.kafshdoozak.screens.morecartoon;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.screen.Screen;
import ir.bratevan.android.kafshdoozak.screens.showcase.Badge;
import ir.bratevan.android.kafshdoozak.screens.showcase.BaseCartoonScreen;
import ir.bratevan.android.kafshdoozak.screens.showcase.ShowcaseBitmaps;
import ir.bratevan.android.kafshdoozak.screens.showcase.ShowcaseData;
import ir.bratevan.android.kafshdoozak.screens.showcase.ShowcaseView;
import ir.bratevan.android.kafshdoozak.screens.showcase.SnapShotSource;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.BaseScreen;
import ir.bratevan.android.kafshdoozak.util.analytic.ActionLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.android.kafshdoozak.util.cache.CacheHelper;
import ir.bratevan.android.kafshdoozak.util.cache.CacheType;
import ir.bratevan.android.kafshdoozak.util.cache.FileWrapper;
import ir.bratevan.android.kafshdoozak.util.network.EventStatisticsService;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozak.util.model.data.Cartoon;
import ir.bratevan.android.kafshdoozak.util.model.data.CartoonStats;
import ir.bratevan.android.kafshdoozak.util.model.data.Event;
import ir.bratevan.android.kafshdoozak.util.screen.ListDiffer;
import ir.bratevan.android.kafshdoozak.util.sprite.WidgetFactory;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.bitmap.BitmapDecoder;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.core.callback.Callback;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.engine.input.ClickCallback;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.BitmapSprite;
import ir.bratevan.frameroid.sprite.ScrollableContainer;
import ir.bratevan.frameroid.sprite.Tooltip;
import ir.bratevan.frameroid.sprite.Widget;
import ir.bratevan.frameroid.widget.slider.BasicSlider;
import ir.bratevan.frameroid.widget.slider.EdgeListener;
import ir.bratevan.frameroid.widget.slider.TouchSlider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MoreCartoonScreen extends BaseScreen implements ClickCallback<CartoonRow>, EdgeListener<CartoonRow> {
  static final String LOG_TAG = MoreCartoonScreen.class.getName();
  SnapShotSource dataSource;
  BitmapSprite backButton;

  BasicSlider<CartoonRow> carousel;
  private ScrollableContainer<Widget> scene;
  /**
   * Every panel built through bindCell across all rows, in creation order; onTap hands this whole
   * list to downloadAndUnzipCartoon.
   */
  private List<ShowcaseView> rows;
  private CartoonLoader adapter;
  List<Cartoon> extraItems;
  private List<Cartoon> items;
  private BitmapSprite userHeader, adminMark;
  private Tooltip titleText;
  Tooltip allLabel, unvisitedLabel;
  ListDiffer<Cartoon> pool;
  /**
   * Height of the header area, set by setupTitle; when the first batch has more than three
   * cartoons, the carousel is offset by this plus 20 scaled pixels.
   */
  float topOffset;
  /**
   * In this class it is assigned only in setupTitle's user-name search branch; when true,
   * onEdgeEnd begins the update timer.
   */
  boolean exhausted;

  /**
   * With this constructor extraItems stays null, which setupTitle's user-name branch treats as a
   * source that has run out.
   */
  public MoreCartoonScreen(AppSession context, List<Cartoon> cartoons, SnapShotSource dataSource) {
    super(context);
    this.items = cartoons;
    this.dataSource = dataSource;
    initViews();
  }

  /**
   * extraItems is only read for its size in setupTitle, where it is compared with the length the
   * request asked for.
   */
  public MoreCartoonScreen(AppSession context, List<Cartoon> cartoons, SnapShotSource dataSource,
                           List<Cartoon> extraItems) {
    super(context);
    this.items = cartoons;
    this.dataSource = dataSource;
    this.extraItems = extraItems;
    initViews();
  }

  /**
   * TOP, SELECTED and POPULAR are set for every source; admin events add CANDIDATE_SELECTION and
   * VERIFIED, and user sources add VERIFIED together with the panel's verified state.
   */
  private void bindCell(final ShowcaseView panel, final Cartoon c) {
    panel.setBadge(Badge.TOP, c.getBeingAtTop());
    panel.setBadge(Badge.SELECTED, c.getBeingAtSelected());
    rows.add(panel);
    switch (dataSource.getSource()) {
      case EVENT:
        if (dataSource.getEvent().isAdmin()) {
          // A cartoon that is already selected never shows the candidate badge, even if it is
          // still flagged as a candidate.
          panel.setBadge(Badge.CANDIDATE_SELECTION,
              c.getCandidateForSelected()
                  && !c.getBeingAtSelected());
          panel.setBadge(Badge.VERIFIED, c.getVerified());
        }
        panel.setBadge(Badge.POPULAR, BaseCartoonScreen.isPlayable(c));
        break;
      case USER:
        panel.setBadge(Badge.VERIFIED, c.getVerified());
        panel.setBadge(Badge.POPULAR, BaseCartoonScreen.isPlayable(c));
        panel.setVerified(c.getVerified());
        break;
      default:
        panel.setBadge(Badge.POPULAR, BaseCartoonScreen.isPlayable(c));
        break;
    }
  }

  // Cartoons are laid out in rows of three.
  private void appendRows(List<Cartoon> cartoons) {
    // For example, 7 cartoons give rowCnt 2, filling indices 0 to 5, and last 1 puts index 6 alone
    // in a third row. An empty list adds no rows.
    int rowCnt = cartoons.size() / 3;
    for (int i = 0; i < rowCnt; i++) {
      List<ShowcaseView> row = new ArrayList<>();
      for (int k = 0; k < 3; k++) {
        addCell(row, cartoons.get(i * 3 + k));
      }
      final CartoonRow cRow = new CartoonRow(row);
      carousel.addItem(cRow);
    }

    int last = cartoons.size() % 3;
    if (last != 0) {
      List<ShowcaseView> row = new ArrayList<>();
      for (int o = 0; o < last; o++) {
        addCell(row, cartoons.get(rowCnt * 3 + o));
      }
      final CartoonRow cRow = new CartoonRow(row);
      carousel.addItem(cRow);
    }
  }

  private void addCell(List<ShowcaseView> lastRow, final Cartoon c) {
    ShowcaseView panel = new ShowcaseView(new ShowcaseData(c), false);
    panel.setViewCount(c.getViewCount());
    panel.setLikeCount(c.getLikeCount());
    bindCell(panel, c);
    lastRow.add(panel);
    String url = panel.getData().getInfo().getImageUrl();
    // The image is fetched only when the panel's URL contains a slash; otherwise no fetch is made
    // and the image stays unloaded.
    if (url != null && url.contains("/")) {
      loadImage(panel, c);
    }
  }

  private void loadImage(final ShowcaseView panel, final Cartoon c) {
    // The fetch completes asynchronously; only SUCCESS changes the panel, and any other status
    // leaves it as it was.
    CacheHelper.fetchFile(CacheType.CARTOON_IMAGE, c.getImageUrl(), new Callback<TaskResult>() {
      @Override
      public void accept(TaskResult taskResult) {
        switch (taskResult.getStatus()) {
          case SUCCESS:
            CacheKey image = ((FileWrapper) taskResult.getUser()).getFile();
            // The panel's previous bitmap is recycled before the new image key is set and loaded.
            panel.recycle();
            panel.getData().setImage(image);
            panel.setShowImage(true);
            try {
              panel.load(context.context);
            } catch (Exception e) {
              // A failed load is logged and not rethrown, so the panel keeps showImage true even
              // though its bitmap did not load.
              Log.e(LOG_TAG, "error in initializing the snapshot Bitmap" + e.getMessage(), e);
            }
            break;
          default:
            break;
        }
      }
    });
  }

  // Fills up the last row first, then appends the rest as new rows.
  private void appendExtraRows(List<Cartoon> cartoons) {
    // Needs at least one row already in the carousel; with none, get(-1) throws
    // IndexOutOfBoundsException.
    CartoonRow row = carousel.getItems().get(carousel.getItems().size() - 1);
    // For example, a last row with 1 cell gives rem 2. With 5 new cartoons, 2 fill that row and
    // the other 3 form one new row. When fewer than rem cartoons arrive, the last row stays
    // short.
    int rem = 3 - row.getItems().size();
    if (rem > 0) {
      for (int i = 0; i < rem && i < cartoons.size(); i++) {
        Cartoon extralCartoon = cartoons.get(i);
        addCell(row.getItems(), extralCartoon);
      }
      List<Cartoon> extras = new ArrayList<>();
      // When no more than rem cartoons arrive, this loop does not run and appendRows gets an empty
      // list, adding nothing.
      for (int i = rem; i < cartoons.size(); i++) {
        extras.add(cartoons.get(i));
      }
      appendRows(extras);
    } else {
      // rem is 0 when the last row is already full, so the whole batch becomes new rows.
      appendRows(cartoons);
    }
  }

  private void initViews() {
    // setupHeader needs only dataSource and context, so it can run before any other view is made.
    setupHeader();
    rows = new ArrayList<>();
    pool = new ListDiffer<>();
    backButton = WidgetFactory.createButton(ShowcaseElement.BACK.getKey(), true, true, imageLoaders, context);
    adminMark = WidgetFactory.createButton(ShowcaseElement.ADMIN_MARK.getKey(), false, false, imageLoaders, context);
    // The adapter and scene must exist before setupTitle runs, because it sets adapter.exhausted and
    // adds the title to the scene.
    adapter = new CartoonLoader(this, items);
    WidgetFactory.setPosition(backButton, 12f, 508f);
    WidgetFactory.setPosition(adminMark, 890f, 0f);
    scene = new ScrollableContainer<>();
    scene.add(backButton);
    scene.addListener(new ItemFocusListener(this));
    setupTitle();
    // The carousel must exist before loadMore below, because that callback appends rows to it and
    // may set its scroll offset.
    carousel = new TouchSlider<>(0, ScaleHelper.toPixels(0), ScaleHelper.toPixels(1000),
        ScaleHelper.toPixels(600), CartoonRow.ROW_WIDTH, CartoonRow.ROW_HEIGHT, context.context,
        false, false, false);
    carousel.addTouchListener(this);
    carousel.setEdgeListener(this);
    // This initial half extent is replaced every frame in update by the context's value.
    carousel.setHalfExtent(ScaleHelper.toPixels(250));
    carousel.setBackgroundColor(-1250068);


    adapter.loadMore(new Callback<List<Cartoon>>() {
      @Override
      public void accept(List<Cartoon> result) {
        appendRows(result);

        // More than three cartoons means at least two rows; for example, 4 cartoons give two rows
        // and an offset of topOffset plus 20 scaled pixels, while 3 or fewer leave the offset
        // unchanged.
        if (result.size() > 3) {
          carousel.setScrollOffset((int) (topOffset + ScaleHelper.toPixels(20)));
        }
      }
    });
    drawables.add(scene);
    drawables.add(carousel);
    context.trackAppView(ActionLabel.MORE_CARTOON);
  }

  private void setupTitle() {
    Paint fp;
    String str;
    switch (dataSource.getSource()) {
      // Search and KAFSHDOOZAK_USER sources get a text title in the scene and a fixed topOffset of
      // 40 scaled pixels; every other source shows the data source's image as a header instead.
      case SEARCH:
        fp = new Paint(AppSession.getInstance().fileStore.getBodyPaint());
        fp.setColor(-4252114);
        fp.setTextSize(ScaleHelper.toPixels(35));
        boolean shouldCallServer;
        // The title quotes the name that matches the filter; any other filter leaves str blank,
        // and only the user-name filter touches the exhausted flags.
        switch (dataSource.getSearchFilter()) {
          case CARTOON_NAME:
            str = dataSource.getUser().getTokenName();
            break;
          case USER_NAME:
            str = dataSource.getUser().getUserName();
            // The user-name source counts as run out when fewer extras came back than the request
            // asked for (or none are held); the adapter then asks the server no more.
            shouldCallServer = extraItems == null || extraItems.size() < dataSource.getUser().getLength();
            adapter.exhausted = shouldCallServer;
            // The screen's flag is the adapter's negated, as CartoonLoader sets it. onEdgeEnd uses
            // it to decide when to start the update timer.
            exhausted = !adapter.exhausted;
            break;
          default:
            str = "";
            break;
        }
        String title = "نتیجه جستجو برای" + "\"" + str + "\"";
        titleText = new Tooltip(ScaleHelper.toPixels(500), ScaleHelper.toPixels(45), false,
            title, fp);
        scene.add(titleText);
        topOffset = ScaleHelper.toPixels(40);
        break;
      case KAFSHDOOZAK_USER:
        fp = new Paint(AppSession.getInstance().fileStore.getBodyPaint());
        fp.setColor(-4252114);
        fp.setTextSize(ScaleHelper.toPixels(35));
        str = dataSource.getUser().getUserName();
        title = context.context.getString(R.string.showcase_player_user_cartoons);
        title = title + " " + str;
        titleText = new Tooltip(ScaleHelper.toPixels(500), ScaleHelper.toPixels(45), false,
            title, fp);
        scene.add(titleText);
        topOffset = ScaleHelper.toPixels(40);
        break;
      default:
        userHeader = new BitmapSprite(dataSource.getImage());
        imageLoaders.add(userHeader);
        WidgetFactory.setPosition(userHeader, 0, 15);
        scene.add(userHeader);
        // The header's y is counted twice so the gap below it matches the gap above; for example,
        // y 15 and height 100 give a topOffset of 130.
        topOffset = userHeader.getY() * 2 + userHeader.getHeight();
        break;
    }
  }

  private void setupHeader() {
    Event e = dataSource.getEvent();
    // The labels exist only for admin events. draw draws them under the same condition.
    if (e != null && e.isAdmin()) {
      Paint fp = new Paint(context.fileStore.getBodyPaint());
      fp.setTextSize(ScaleHelper.toPixels(18));
      fp.setColor(-11184811);
      fp.setTextAlign(Paint.Align.RIGHT);
      String unvisitedTxt = context.context.getString(R.string.more_cartoon_unvisited_label);
      String allTxt = context.context.getString(R.string.more_cartoon_all_label);
      unvisitedLabel = new Tooltip(ScaleHelper.toPixels(860), ScaleHelper.toPixels(30),
          false, unvisitedTxt, fp);
      allLabel = new Tooltip(ScaleHelper.toPixels(860), ScaleHelper.toPixels(60),
          false, allTxt, fp);
      // Only public events ask the server for statistics, and the counts are appended to the label
      // texts when the reply succeeds; private admin events and failed replies keep the plain
      // labels.
      if (e.isPublic()) {
        EventStatisticsService service = new EventStatisticsService();
        service.getEventStatistics(e.getId(), new Callback<TaskResult>() {
          @Override
          public void accept(TaskResult result) {
            switch (result.getStatus()) {
              case SUCCESS:
                CartoonStats stats = (CartoonStats) result.getUser();
                allLabel.setText(allLabel.getText() + " " + stats.getTotal());
                unvisitedLabel.setText(unvisitedLabel.getText() + " " + stats.getUnvisited());
                break;
              default:
                break;
            }
          }
        });
      }
    }
  }

  private void reportRequestedCount() {
    // This counts capacity, not cartoons, because a short last row still counts as three. For
    // example, 10 rows give 30 and the range "0 - 90", and 40 rows give 120, div 1 and "90 - 180".
    int total = carousel.getItemCount() * 3;
    if (total > 2000) {
      context.trackEvent(ScreenLabel.DEVELOPER, EventLabel.REQUESTED_MORE_CARTOON, ">1000", 0L);
    } else {
      int div = total / 90;
      String range = String.format("%d - %d", div * 90, (div + 1) * 90);
      context.trackEvent(ScreenLabel.DEVELOPER, EventLabel.REQUESTED_MORE_CARTOON, range, 0L);
    }
  }

  @Override
  public void update(float deltaMillis) {
    super.update(deltaMillis);
    // Each frame the carousel is updated and refreshed before the context's half extent is
    // applied; then the update timer advances.
    carousel.update(context.context.getSettings());
    carousel.refresh();
    carousel.setHalfExtent(context.context.getHalfExtent());
    updateTimer.update();
  }

  @Override
  public void onEdgeStart(CartoonRow point) {
  }

  @Override
  public Screen getScreenType() {
    return Screen.MORE_CARTOON;
  }

  @Override
  public void onBackPressed() {
    context.context.setLifecycle(getParent());
  }

  /**
   * Set while a loadMore request is outstanding and cleared only in its callback, so edge events
   * during a load do not start a second request.
   */
  boolean loading;

  @Override
  public void onEdgeEnd(CartoonRow point) {
    // The timer is begun at most once per load, because isActive blocks a second begin until the
    // callback finishes it.
    if (exhausted && !updateTimer.isActive()) {
      updateTimer.begin();
    }

    if (!loading) {
      loading = true;
      adapter.loadMore(new Callback<List<Cartoon>>() {
        @Override
        public void accept(List<Cartoon> result) {
          // A null or empty batch adds no rows but still clears loading, so a later edge event may
          // ask again.
          if (result != null && !result.isEmpty()) {
            appendExtraRows(result);
          }
          // The timer is finished if it was running; loading is cleared either way.
          if (updateTimer.isActive()) {
            updateTimer.finish();
          }
          loading = false;
        }
      });
    }
  }

  @Override
  public void onPress(CartoonRow point, float x, float y, int pointer) {

  }

  @Override
  public void onTap(CartoonRow point, boolean tapFinished, float x, float y) {
    // Only the end of a tap acts; the start of a press is ignored here and in onPress.
    if (!tapFinished) {
      return;
    }
    ShowcaseView btn = point.findItemAt(x, y);
    // Cells with showImage unset ignore taps; in this class it is set only when an image fetch
    // succeeds.
    if (btn == null || !btn.isShowImage()) {
      return;
    }

    // Any other tap result falls through the switch and does nothing.
    switch (btn.handleTap(x, y)) {
      case CARTOON:
        Event e = dataSource.getEvent();
        // Admin rights come from the event, so a source without an event is treated as non-admin.
        boolean admin = e != null && e.isAdmin();
        ir.bratevan.android.kafshdoozak.screens.showcase.CartoonLoader.downloadAndUnzipCartoon(point.findItemAt(x, y), this, updateTimer, admin, rows, dataSource);
        break;
      case USER_UNVERIFIED:
        // Opens the guide page through the platform's VIEW intent, then records the tap as an
        // analytics event.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri
            .parse("http://www.cartoonapp.example/guide-to-make-better-cartoon.html"));
        context.context.startActivity(intent);
        context.trackEvent(ScreenLabel.SHOWCASE, EventLabel.USER_UNVERIFIED_SPRITE, null, 0L);
        break;
    }
  }

  @Override
  protected void draw(Canvas2 canvas) {
    // Drawing order sets the layering: the carousel first, then a translucent band over its top 80
    // scaled pixels, the admin mark and labels, the scene with the back button and title, and the
    // update timer on top.
    carousel.draw(canvas);
    canvas.drawRect(ScaleHelper.toPixels(0), ScaleHelper.toPixels(0), ScaleHelper.toPixels(1000),
        ScaleHelper.toPixels(80), 0xAAECECEC);

    if (dataSource.getEvent() != null && dataSource.getEvent().isAdmin()) {
      adminMark.draw(canvas);
      allLabel.draw(canvas);
      unvisitedLabel.draw(canvas);
    }

    scene.draw(canvas);
    updateTimer.draw(canvas);
  }

  @Override
  protected void releaseResources() {
    // These shared bitmaps are decoded in onLoad and released here when the screen goes away;
    // start also comes here before the first onLoad, when they do not exist yet.
    if (ShowcaseBitmaps.smallFrame != null) ShowcaseBitmaps.smallFrame.recycle();
    if (ShowcaseBitmaps.smallBackground != null) ShowcaseBitmaps.smallBackground.recycle();
    // The count is reported on every release, after the shared bitmaps are recycled.
    reportRequestedCount();
  }

  @Override
  protected void onLoad() {
    // Music starts before decoding. A decode failure is logged at info level, and any bitmap not
    // yet assigned keeps its earlier value.
    ir.bratevan.android.kafshdoozak.screens.showcase.CartoonLoader.playBackgroundMusic();
    try {
      ShowcaseBitmaps.smallFrame = BitmapDecoder.decodeScaled(context.itemDao.getArtwork(ShowcaseElement.FRAME.getKey()), context.context);
      ShowcaseBitmaps.smallBackground = BitmapDecoder.decodeScaled(context.itemDao.getArtwork(ShowcaseElement.LOADING_FRAME.getKey()), context.context);
    } catch (Exception e1) {
      Log.i(LOG_TAG, "error in initializing image");
    }
  }
}
