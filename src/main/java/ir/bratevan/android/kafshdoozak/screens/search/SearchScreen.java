/*
 * Takes a search term from the on-screen keyboard and opens a results screen with up to 90 items.
 * The first request searches by name for 90 items. If fewer come back, a second request by user
 * name asks for the shortfall and appends its items to the same list. openResults stops the
 * progress timer and hands both lists to a MoreCartoonScreen whose parent is this screen. Back and
 * outside taps first close the search box, and a second back returns to this screen's parent.
 */
package ir.bratevan.android.kafshdoozak.screens.search;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.screen.Screen;
import ir.bratevan.android.kafshdoozak.screens.morecartoon.MoreCartoonScreen;
import ir.bratevan.android.kafshdoozak.screens.showcase.NameType;
import ir.bratevan.android.kafshdoozak.screens.showcase.SnapShotSource;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.BaseScreen;
import ir.bratevan.android.kafshdoozak.util.analytic.ActionLabel;
import ir.bratevan.android.kafshdoozak.util.keyboard.KeyboardSet;
import ir.bratevan.android.kafshdoozak.util.model.data.Cartoon;
import ir.bratevan.android.kafshdoozak.util.model.data.CartoonList;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.UserSearchRequest;
import ir.bratevan.android.kafshdoozak.util.network.CartoonLoader;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozak.util.screen.StringHelper;
import ir.bratevan.android.kafshdoozak.util.sprite.FontType;
import ir.bratevan.android.kafshdoozak.util.sprite.WidgetFactory;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.engine.input.ClickCallback;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.core.callback.Callback;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.BitmapSprite;
import ir.bratevan.frameroid.sprite.DashedBorder;
import ir.bratevan.frameroid.sprite.DashedBorderBuilder;
import ir.bratevan.frameroid.sprite.ScrollableContainer;
import ir.bratevan.frameroid.sprite.ToggleTextLabel;
import ir.bratevan.frameroid.sprite.Widget;
import ir.bratevan.frameroid.ui.keyboard.KeyboardLayout;
import ir.bratevan.frameroid.ui.keyboard.KeyboardListener;

import java.util.ArrayList;
import java.util.List;

public class SearchScreen extends BaseScreen implements
        ClickCallback<Widget>,
        KeyboardListener {

    static final String LOG_TAG = SearchScreen.class.getName();
    private BitmapSprite background;
    private BitmapSprite backButton;
    private BitmapSprite doneButton;
    private ToggleTextLabel searchBox;
    private DashedBorder tapArea;
    private KeyboardSet keyboard;
    private StringBuffer searchText;
    private ScrollableContainer<Widget> sceneGroup;
    private Paint hintPaint;
    private Paint textPaint;


    public SearchScreen(AppSession context) {
        super(context);
        initViews();
    }

    /**
     * A null snapshot list becomes an empty one, so the results screen always gets a list. This
     * screen is set as the results screen's parent before the switch.
     */
    private void openResults(UserSearchRequest request, NameType nameType, List<Cartoon> user, List<Cartoon> snapshot) {
        updateTimer.finish();
        SnapShotSource snapShotSource = new SnapShotSource();

        snapShotSource.setSearch(request, nameType);
        if (snapshot == null) snapshot = new ArrayList<>();

        MoreCartoonScreen moreCartoonScreen = new MoreCartoonScreen(context, user, snapShotSource, snapshot);
        moreCartoonScreen.setParent(this);

        this.context.context.setLifecycle(moreCartoonScreen);
    }

    /**
     * Asks for only what is missing from 90, using the same term as a user name. For example, 30
     * name results mean a request for 60 more.
     */
    private void searchMore(final UserSearchRequest request, CartoonList currentResult, final List<Cartoon> user) {
        final UserSearchRequest snapShotSearchRequest = new UserSearchRequest();
        snapShotSearchRequest.setOffset(0);
        snapShotSearchRequest.setLength((int) (90 - currentResult.getCartoons().size()));
        snapShotSearchRequest.setUserName(request.getTokenName());
        CartoonLoader cartoonLoader = new CartoonLoader();
        cartoonLoader.loadCartoons(snapShotSearchRequest, new Callback<TaskResult>() {
            @Override
            public void accept(TaskResult o) {
                switch (o.getStatus()) {
                    case SUCCESS: {
                        CartoonList snapShotResult = (CartoonList) o.getUser();
                        // Items from the user-name search are added to the first request's list,
                        // so the combined list holds both.
                        user.addAll(snapShotResult.getCartoons());
                        if (user.size() > 0) {
                            // Any non-empty combined list opens as a user-name search built on the
                            // second request, even if every item came from the first search.
                            openResults(snapShotSearchRequest, NameType.USER_NAME, user, snapShotResult.getCartoons() == null ? new ArrayList<Cartoon>() : snapShotResult.getCartoons());
                        } else {
                            updateTimer.finish();
                            Log.e(SearchScreen.LOG_TAG, "no match found");
                            showSecondaryMessage(R.string.search_no_match_found);
                        }
                        break;
                    }
                    default: {
                        updateTimer.finish();
                        showMessage(R.string.error_server);
                        // If the second request fails but the first one found items, an error is
                        // shown and the first results still open, labelled as a name search with
                        // an empty snapshot.
                        if (currentResult.getCartoons() != null && currentResult.getCartoons().size() > 0) {
                            openResults(request, NameType.CARTOON_NAME, user, new ArrayList<Cartoon>());
                        }
                        Log.e(SearchScreen.LOG_TAG, "error in searching for user cartoons");
                    }


                }

            }
        });
    }

    /**
     * With 90 or more name results the second request is skipped and the results open straight
     * away. Any status other than SUCCESS stops the timer and shows a connection error.
     */
    private void handleCartoonsResponse(TaskResult response, UserSearchRequest request) {
        switch (response.getStatus()) {
            case SUCCESS: {
                CartoonList result = (CartoonList) response.getUser();
                List<Cartoon> user = result.getCartoons();
                if (user.size() < 90) {
                    searchMore(request, result, user);
                } else {
                    openResults(request, NameType.CARTOON_NAME, user, null);
                }
                break;
            }
            default: {
                updateTimer.finish();
                Log.e(SearchScreen.LOG_TAG, "error in getting cartoons");
                showSecondaryMessage(R.string.error_connection);
            }
        }
    }


    private void initViews() {
        initPaints();
        this.sceneGroup = new ScrollableContainer<>();
        searchText = new StringBuffer();
        keyboard = new KeyboardSet(this.context);
        // Keys go straight into searchText, which getQuery reads. Input is capped at 26
        // characters.
        keyboard.setBuffer(searchText);
        keyboard.setMaxLength(26);
        keyboard.setListener(this);

        backButton = WidgetFactory.createButton(SearchElement.BACK.getLabel(), true, true, imageLoaders, this.context);
        doneButton = WidgetFactory.createButton(SearchElement.DONE.getLabel(), true, true, imageLoaders, this.context);
        background = WidgetFactory.createButton(SearchElement.BACKGROUND.getLabel(), false, false, imageLoaders, this.context);

        String hint = this.context.context.getString(R.string.search_hint);
        // The search box shows searchText, or the hint while it is empty, and is linked to the
        // keyboard. Toggling the box is how this screen opens and closes typing.
        this.searchBox = new ToggleTextLabel(this.context.itemDao.getArtwork(SearchElement.TEXT_BOX.getLabel()),
                searchText, hint, hintPaint, textPaint, keyboard);
        this.searchBox.addItem(backButton);

        // Invisible full-screen region. A tap on it untoggles the search box in onTap.
        this.tapArea = new DashedBorderBuilder()
                .setClickable(false)
                .setPosition(0, 0)
                .setScale(1000, 600)
                .setVisible(false)
                .build();

        WidgetFactory.setPosition(backButton, SearchPosition.BACK.getX(), SearchPosition.BACK.getY());

        WidgetFactory.setPosition(searchBox, SearchPosition.TEXT_BOX.getX(), SearchPosition.TEXT_BOX.getY());

        WidgetFactory.setPosition(doneButton, SearchPosition.DONE.getX(), SearchPosition.DONE.getY());

        sceneGroup.add(backButton);
        sceneGroup.add(doneButton);
        sceneGroup.add(searchBox);
        sceneGroup.add(tapArea);

        // The keyboard is in both lists, so its artwork is loaded and it is drawn along with the
        // scene group.
        this.imageLoaders.add(keyboard);
        this.imageLoaders.add(searchBox);
        this.drawables.add(keyboard);
        this.drawables.add(sceneGroup);
        this.sceneGroup.addListener(this);
        this.context.trackAppView(ActionLabel.SEARCH);
    }

    private void initPaints() {
        // Both paints copy the body paint, so the colour, alignment and size set here do not reach
        // other users of the shared paint.
        hintPaint = new Paint(context.fileStore.getBodyPaint());
        hintPaint.setColor(0xffedbdbc);
        hintPaint.setTextSize(ScaleHelper.toPixels(30));
        textPaint = new Paint(context.fileStore.getBodyPaint());
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.createFromAsset(context.context.getAssets(), FontType.ARIAL.getPath()));
        textPaint.setTextSize(ScaleHelper.toPixels(30));
    }

    /**
     * The timer starts before the request is sent. Every path of the response handling stops it,
     * through openResults or directly.
     */
    private void search() {
        updateTimer.begin();
        final String query = getQuery();
        final UserSearchRequest request = new UserSearchRequest();
        request.setTokenName(query);
        request.setOffset(0);
        request.setLength(90);
        CartoonLoader cartoonLoader = new CartoonLoader();

        cartoonLoader.loadCartoons(request, new Callback<TaskResult>() {
            @Override
            public void accept(TaskResult o) {
                handleCartoonsResponse(o, request);
            }
        });
    }

    private String getQuery() {
        // Leading and trailing spaces are removed, so "  cat " is sent as "cat" and a query of
        // only spaces counts as blank.
        return searchText.toString().trim();
    }


    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);
        this.updateTimer.update();

    }

    @Override
    protected void draw(Canvas2 canvas) {
        this.background.draw(canvas);
        this.sceneGroup.draw(canvas);
        this.keyboard.draw(canvas);
        // The progress indicator is drawn after the keyboard, so it covers the whole screen while
        // a search is running.
        this.updateTimer.draw(canvas);

    }

    @Override
    protected void releaseResources() {

    }

    @Override
    public Screen getScreenType() {
        return Screen.SEARCH;
    }

    @Override
    public void onBackPressed() {
        // The first back while typing only closes the search box. The next one stops loading and
        // returns to the parent screen.
        if (this.keyboard.isVisible()) {
            this.searchBox.setToggled(false);
        } else {
            if (updateTimer.isActive()) updateTimer.finish();
            this.context.context.setLifecycle(super.getParent());
        }
    }

    @Override
    public void onDone() {
        // A blank query sends no request and only shows the empty-search message.
        if (StringHelper.isNotBlank(getQuery())) {
            search();
        } else {
            showSecondaryMessage(R.string.search_empty);
        }
    }

    @Override
    protected void onLoad() {
        this.searchBox.layout();
        // The search box is laid out and toggled on when the screen loads, so typing can start at
        // once.
        this.searchBox.setToggled(true);
    }

    @Override
    public void onPress(Widget x, float y, float pressure, int duration) {

    }

    @Override
    public void onTap(Widget widget, boolean inside, float x,
                          float y) {
        if (inside) {
            if (widget == this.backButton) {
                // Back goes through onBackPressed, so it first closes an open keyboard before leaving.
                onBackPressed();
            } else if (widget == this.doneButton) {
                onDone();
            } else if (widget == this.tapArea) {
                this.searchBox.setToggled(false);
            }
        }
    }

    @Override
    public void onLayoutChanged(KeyboardLayout layout) {
        // The box's typeface follows the keyboard layout: Koodak for the two Persian layouts,
        // Arial for all others. A new typeface is created from assets on each change.
        if ((layout == KeyboardLayout.PERSIAN) ||
                (layout == KeyboardLayout.PERSIAN_SYM)) {
            this.searchBox.getPaint().setTypeface(Typeface.createFromAsset(this.context.context.getAssets(), FontType.KOODAK.getPath()));
        } else {
            this.searchBox.getPaint().setTypeface(Typeface.createFromAsset(this.context.context.getAssets(), FontType.ARIAL.getPath()));
        }
    }
}
