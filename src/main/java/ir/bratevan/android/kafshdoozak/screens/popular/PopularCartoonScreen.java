/*
 * Shows popular cartoons as rows stacked in a NestedList, under a red title bar with a back
 * button. At construction, initLayout builds the back button and loads three category rows
 * (current week, week, month) plus one landscape description row. Each category row starts with
 * three placeholders and sends its own list request, and its CategoryCartoonsCallback fills the
 * row later. Each update advances the list and every row, and draw paints them beneath the bar.
 * Going back switches the app lifecycle to the showcase screen and resets all scroll offsets.
 */
package ir.bratevan.android.kafshdoozak.screens.popular;

import android.util.Log;

import ir.bratevan.android.kafshdoozak.screen.Screen;
import ir.bratevan.android.kafshdoozak.screens.showcase.BaseCartoonScreen;
import ir.bratevan.android.kafshdoozak.screens.showcase.ImageInfo;
import ir.bratevan.android.kafshdoozak.screens.showcase.ImageShowcase;
import ir.bratevan.android.kafshdoozak.screens.showcase.InteractiveFrame;
import ir.bratevan.android.kafshdoozak.screens.showcase.ShowCaseScreen;
import ir.bratevan.android.kafshdoozak.screens.showcase.ShowcaseView;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.analytic.ActionLabel;
import ir.bratevan.android.kafshdoozak.util.network.CartoonService;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.CartoonListRequest;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.CartoonListType;
import ir.bratevan.android.kafshdoozak.util.sprite.WidgetFactory;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.engine.input.ItemContainer;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.BitmapSprite;
import ir.bratevan.frameroid.sprite.NestedList;
import ir.bratevan.frameroid.sprite.ScrollList;
import ir.bratevan.frameroid.sprite.ScrollableContainer;

import java.util.Iterator;

public class PopularCartoonScreen extends BaseCartoonScreen {

    /**
     * Also used by CategoryCartoonsCallback for logging.
     */
    static final String TAG = PopularCartoonScreen.class.getName();
    /**
     * Package-visible so that BackTouchListener can compare the tapped item against it.
     */
    BitmapSprite backButton;
    /**
     * Holds every row. draw, update and onBackPressed cast each of its items to ScrollList, so
     * only ScrollList rows may be appended to it.
     */
    private NestedList categoryList;
    /**
     * Holds only the back button and carries the BackTouchListener.
     */
    private ScrollableContainer<ItemContainer> touchGroup;

    public PopularCartoonScreen(AppSession appcontext) {
        super(appcontext);
        // initLayout reads inherited fields such as context, drawables and imageLoaders, so it
        // must run after super.
        initLayout();
    }

    /**
     * Builds an empty cartoon row with the same geometry as BaseCartoonScreen.createSelectionRow,
     * registers it in drawables and attaches a CartoonTouchListener. true selects InteractiveFrame
     * and false a plain ImageShowcase; loadCategory always passes false.
     */
    private ImageShowcase<ShowcaseView> createCartoonRow(boolean flag) {
        ImageShowcase imageshowcase;
        if (flag)
            imageshowcase = new InteractiveFrame<ShowcaseView>(-ScaleHelper.toPixels(115F), 0.0F, ScaleHelper.toPixels(1115F), ScaleHelper.toPixels(300F), ScaleHelper.toPixels(224F), ScaleHelper.toPixels(134F), context.context, true, true, ScaleHelper.toPixels(37F), 3F, 10F, false);
        else
            imageshowcase = new ImageShowcase(-ScaleHelper.toPixels(115F), 0.0F, ScaleHelper.toPixels(1115F), ScaleHelper.toPixels(300F), ScaleHelper.toPixels(224F), ScaleHelper.toPixels(134F), context.context, true, true, ScaleHelper.toPixels(37F), 3F, 10F, false);
        imageshowcase.setBackgroundColor(0xffececec);
        imageshowcase.getMoreButton().setVisible(false);
        drawables.add(imageshowcase);
        imageshowcase.addTouchListener(new CartoonTouchListener(this));
        return imageshowcase;
    }

    /**
     * Maps the three popular list types to their title artwork key. Any other type leaves key
     * null, and that null is passed to getArtwork as is.
     */
    private CacheKey getCategoryTitleImage(CartoonListType cartoonlisttype) {
        String key = null;
        switch (cartoonlisttype) {
            case POPULAR_CURRENT_WEEK:
                key = PopularCartoonStrings.POP_CURRENT_WEEK.getKey();
                break;
            case POPULAR_WEEK:
                key = PopularCartoonStrings.POP_WEEK.getKey();
                break;
            case POPULAR_MONTH:
                key = PopularCartoonStrings.POP_MONTH.getKey();
                break;
            default:
                break;
        }
        return context.itemDao.getArtwork(key);
    }

    /**
     * Adds one category row to categoryList and requests its cartoons. The row is appended and
     * given three empty slots before the request is sent, so it is already shown while the network
     * call is pending. The callback later overwrites those slots.
     */
    private void loadCategory(CartoonListType cartoonlisttype, boolean flag) {
        CartoonListRequest cartoonlistrequest = new CartoonListRequest();
        cartoonlistrequest.setCartoonType(cartoonlisttype);
        // Only one request is made for this row, starting at offset 0 with a length of 60000. No
        // further pages are requested anywhere in this class.
        cartoonlistrequest.setOffset(Long.valueOf(0L));
        cartoonlistrequest.setLength(60000L);
        ImageShowcase imageshowcase = createCartoonRow(false);
        imageshowcase.getPanel().setSelection(cartoonlisttype);
        imageshowcase.setBackgroundColor(0xffececec);
        categoryList.appendNested(imageshowcase);
        imageshowcase.setImageRequest(getCategoryTitleImage(cartoonlisttype));
        imageshowcase.getPanel().setImage(getCategoryTitleImage(cartoonlisttype));
        // A failed title image load is only logged; the row still gets its placeholders and its
        // request.
        try {
            imageshowcase.load(context.context);
        }
        catch(Exception exception) {
            Log.e(TAG, "error in initializing category image", exception);
        }
        // The three placeholders match the count that CategoryCartoonsCallback later passes to
        // fillSnapshots.
        addPlaceholders(imageshowcase, 3);
        CartoonService cartoonservice = new CartoonService();
        cartoonservice.getSelectedCartoons(cartoonlistrequest, new CategoryCartoonsCallback(this, cartoonlistrequest, flag, imageshowcase, cartoonlisttype));
    }


    /**
     * Builds the screen once, at construction. The second value, 96, given to categoryList matches
     * the height of the red bar painted in draw. The back button is placed at (12, 508) in
     * unscaled units.
     */
    private void initLayout() {
        touchGroup = new ScrollableContainer<>();
        categoryList = new NestedList(0.0F, ScaleHelper.toPixels(96F), ScaleHelper.toPixels(1000F), ScaleHelper.toPixels(503F), ScaleHelper.toPixels(1000F), ScaleHelper.toPixels(300F), context.context, true, false, false, ScaleHelper.toPixels(20F));
        categoryList.setBackgroundColor(0xffececec);
        backButton = WidgetFactory.createButton(PopularCartoonStrings.BACK.getKey(), true, true, imageLoaders, context);
        WidgetFactory.setPosition(backButton, 12F, 508F);
        imageLoaders.add(backButton);
        touchGroup.add(backButton);
        touchGroup.addListener(new BackTouchListener(this));
        drawables.add(touchGroup);
        // loadCategories runs before categoryList is added to drawables. Every row is added to
        // drawables as it is built, so all rows come before the list in that collection.
        loadCategories();
        drawables.add(categoryList);
        context.trackAppView(ActionLabel.POPULAR);
    }

    /**
     * Rows are appended in this order: current week, the landscape description row, week, then
     * month. Every call passes false, so no row is shuffled.
     */
    private void loadCategories() {
        loadCategory(CartoonListType.POPULAR_CURRENT_WEEK, false);
        // The description row has no second image, so addRow builds a plain ImageShowcase and
        // loads it at once. No network request is made for this row.
        addRow(categoryList, new CartoonTouchListener(this), new ImageInfo(PopularCartoonStrings.LANDSCAPE_POPULAR, 0.0F, 0.0F), null);
        loadCategory(CartoonListType.POPULAR_WEEK, false);
        loadCategory(CartoonListType.POPULAR_MONTH, false);
    }

    /**
     * Paint order matters. The list and its rows are drawn first, and the bar is painted over the
     * top 96 units afterwards, so it covers anything the rows draw in that strip. The back button
     * and update timer are painted last, on top.
     */
    @Override
    protected void draw(Canvas2 canvas) {
        categoryList.draw(canvas);
        ScrollList scrollList;
        for (Iterator iterator = categoryList.getItems().iterator(); iterator.hasNext(); scrollList.draw(canvas)) {
            scrollList = (ScrollList) iterator.next();
        }

        canvas.drawRect(0.0F, 0.0F, ScaleHelper.toPixels(1000F), ScaleHelper.toPixels(96F), 0xffbf1e2e);
        touchGroup.draw(canvas);
        updateTimer.draw(canvas);
    }

    @Override
    public Screen getScreenType() {
        return Screen.POPULAR_CARTOONS;
    }

    /**
     * Returns true when the app's current lifecycle is anything other than ShowCaseScreen.
     * BaseCartoonScreen.releaseResources frees the shared images only in that case, so switching
     * back to the showcase keeps them decoded.
     */
    @Override
    protected boolean isOverlayClosed() {
        boolean flag;
        if ( !context.context.getLifecycle().getClass().equals(ShowCaseScreen.class))
            flag = true;
        else
            flag = false;
        return flag;
    }

    /**
     * Switches to the showcase screen first, then resets the scroll of categoryList and of each
     * row in it.
     */
    @Override
    public void onBackPressed() {
        context.context.setLifecycle(context.registry.get(Screen.SHOW_CASE));
        categoryList.resetScroll();
        ScrollList scrollList;
        for (Iterator iterator = categoryList.getItems().iterator(); iterator.hasNext(); scrollList.resetScroll()) {
            scrollList = (ScrollList) iterator.next();
        }

    }

    @Override
    public void update(float f) {
        // The base update runs first, then the list, then each row, and the timer runs last.
        super.update(f);
        categoryList.update(context.context.getSettings());
        ScrollList scrollList;
        // Each row is updated with the touch input and then refreshed through the loop's update
        // clause.
        for (Iterator iterator = categoryList.getItems().iterator(); iterator.hasNext(); scrollList.refresh()) {
            scrollList = (ScrollList) iterator.next();
            scrollList.update(context.context.getSettings());
        }

        updateTimer.update();
    }
}
