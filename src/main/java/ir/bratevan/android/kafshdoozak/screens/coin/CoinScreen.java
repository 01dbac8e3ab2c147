/*
 * Runs the coin shop screen: a background, a back button, four paid coin plans, a free-coin plan
 * with a countdown, and the shared coin display. initialize builds two touch containers. The back
 * button reports to this screen's own onTap, while plan items report to CoinTouchListener, which
 * either starts a purchase through startPurchase or offers a free coin. Purchase, consume and
 * validation results arrive through separate listener objects that hold this screen, so those
 * entry methods are package-private. The free-coin result comes back through onResult, which
 * credits coins through CoinRequester.
 */
package ir.bratevan.android.kafshdoozak.screens.coin;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.screen.Screen;
import ir.bratevan.android.kafshdoozak.screens.export.TicketCountdownView;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.BaseScreen;
import ir.bratevan.android.kafshdoozak.util.analytic.ActionLabel;
import ir.bratevan.android.kafshdoozak.util.iab.Purchase;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.BuyConsumableItemRequest;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.ConsumablePlan;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.ItemType;
import ir.bratevan.android.kafshdoozak.util.network.CoinRequester;
import ir.bratevan.android.kafshdoozak.util.network.ConsumableBuyer;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozak.util.screen.ResultCallback;
import ir.bratevan.android.kafshdoozak.util.screen.ScreenHolder;
import ir.bratevan.android.kafshdoozak.util.sprite.WidgetFactory;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.engine.input.ClickCallback;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.core.layout.Dimens;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.BitmapSprite;
import ir.bratevan.frameroid.sprite.ImageSprite;
import ir.bratevan.frameroid.sprite.ScrollableContainer;
import ir.bratevan.frameroid.sprite.Widget;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class CoinScreen extends BaseScreen implements ResultCallback, ClickCallback<Widget> {

    static final String TAG = CoinScreen.class.getName();
    private BitmapSprite background;
    private BitmapSprite backButton;

    /**
     * Holds only the back button; its clicks go to this screen's onTap, which initialize registers
     * as the listener.
     */
    private ScrollableContainer<Widget> touchListeners;
    /**
     * Holds the plan items; their clicks go to a CoinTouchListener rather than to this screen.
     */
    private ScrollableContainer<ShopItemActor> buttonListeners;
    private ShopItemActor plan1Item;
    private ShopItemActor plan2Item;
    private ShopItemActor plan3Item;
    private ShopItemActor plan4Item;
    /**
     * Package-private so CoinTouchListener can tell the free plan apart from the paid plans by
     * identity.
     */
    ShopItemActor freePlanItem;
    /**
     * While true, onLoad shows the coin container again each time the screen loads.
     */
    boolean needsReload = true;
    /**
     * Period handed to the free-coin countdown together with millisecond clock values; 3,600,000
     * ms is one hour.
     */
    private static long freeCoinPeriod = 3600000L;

    /**
     * Looks up the artwork for key, wraps it with the plan and positions it. It registers the item
     * both for image loading and in buttonListeners, so it is drawn and receives touches. A null
     * plan is accepted, as the free plan passes one.
     */
    private ShopItemActor createPlanItem(ConsumablePlan item, CoinElement key, float x, float y) {
        final ShopItemActor result = new ShopItemActor(context.itemDao.getArtwork(key.getResourceKey()), item);
        WidgetFactory.setPosition(result, x, y);
        imageLoaders.add(result);
        buttonListeners.add(result);
        return result;
    }

    /**
     * Counts down from the last free-coin time. CoinTouchListener checks it before offering a free
     * coin, and FreeTimerListener resets it when time runs out.
     */
    TicketCountdownView freeTimer;

    /**
     * A clickable button becomes an ImageSprite and any other a plain BitmapSprite. Either way it
     * is queued in imageLoaders but not put in a touch container; the caller does that if needed.
     */
    private BitmapSprite createButton(CoinElement key, boolean feedbackEnabled, boolean clickable) {
        final CacheKey cacheKey = context.itemDao.getArtwork(key.getResourceKey());
        BitmapSprite result;
        if (!clickable) result = new BitmapSprite(cacheKey);
        else result = new ImageSprite(cacheKey);

        result.setFeedbackEnabled(feedbackEnabled);
        imageLoaders.add(result);
        return result;
    }

    public CoinScreen(AppSession context) {
        super(context);
        initialize();
    }

    /**
     * Hands the purchase to the sync store to consume; the outcome goes to a ConsumeResultListener
     * that keeps this screen, the plan and the subscription flag.
     */
    void consumePurchase(final Purchase purchase, final ConsumablePlan plan, final boolean isSubscription) {
        context.getSyncStore().consumePurchase(purchase, new ConsumeResultListener(this, isSubscription, plan));
    }

    /**
     * Copies the purchase's token, payload, time, JSON and signature into a coin purchase request
     * and sends it through ConsumableBuyer. PurchaseValidationCallback receives the result
     * together with the purchase and plan.
     */
    void recordPurchase(final ConsumablePlan plan, final Purchase purchase) {
        BuyConsumableItemRequest request = new BuyConsumableItemRequest();
        request.setItemType(ItemType.COIN);
        request.setPlan(plan);
        request.setPurchaseToken(purchase.getPurchaseToken());
        request.setOrderId(purchase.getPurchaseToken());
        request.setDeveloperPayload(purchase.getDeveloperPayload());
        // The Date constructor reads getPurchaseTime as epoch milliseconds.
        request.setPurchaseDate(new Date(purchase.getPurchaseTime()));
        request.setOriginalJson(purchase.getOriginalJson());
        request.setSignature(purchase.getSignature());

        new ConsumableBuyer().buyConsumable(context, request, new PurchaseValidationCallback(this, purchase, plan));
    }

    // Moves the free-plan timer together with the pressed free-plan button
    void shiftButtons(boolean shifted, float width, float height) {
        // Example, if toPixels returned its input: a 200 by 80 button gives deltaX = 25 - 4 = 21
        // and deltaY = 40 - 2 = 38.
        final float deltaX = 0.125f * width - ScaleHelper.toPixels(4.0f);
        final float deltaY = 0.5f * height - ScaleHelper.toPixels(2.0f);
        // The false branch subtracts exactly what the true branch adds, so a press and its
        // matching tap with the same size leave the timer where it started.
        if (shifted) {
            freeTimer.setY(freeTimer.getY() + deltaY);
            freeTimer.setX(freeTimer.getX() + deltaX);
            freeTimer.setPositionY(freeTimer.getY2() + deltaY);
            freeTimer.setPositionX(freeTimer.getX2() + deltaX);
        } else {

            freeTimer.setY(freeTimer.getY() - deltaY);
            freeTimer.setX(freeTimer.getX() - deltaX);
            freeTimer.setPositionY(freeTimer.getY2() - deltaY);
            freeTimer.setPositionX(freeTimer.getX2() - deltaX);
        }
    }

    /**
     * Starts the store purchase flow for the plan's tile name, with a fresh random UUID string as
     * the second argument; PurchaseResultListener receives the outcome along with the plan.
     */
    void startPurchase(final ConsumablePlan plan) {
        context.getSyncStore().launchPurchaseFlow(plan.getTileName(), UUID.randomUUID().toString(), new PurchaseResultListener(this, plan));
    }

    /**
     * Queries the store inventory for one sku and passes label on to the InventoryQueryCallback.
     * Any Throwable raised while starting the query is logged and swallowed, so callers see no
     * error.
     */
    void querySku(final String sku, final String label) {
        try {
            final List<String> itemList = new ArrayList<String>();
            itemList.add(sku);
            if (!itemList.isEmpty()) {
                context.getSyncStore().queryInventory(itemList, new InventoryQueryCallback(this, sku, label), null);
            }
        } catch (Throwable ignored) {
            Log.e(TAG, "error in query for sku");
        }
    }

    private void initialize() {
        touchListeners = new ScrollableContainer<Widget>();
        buttonListeners = new ScrollableContainer<ShopItemActor>();
        // Shows the shared coin display now and queues it for image loading alongside the sprites.
        showCoinContainer();
        imageLoaders.add(getCoinContainer());
        touchListeners.addListener(this);
        buttonListeners.addListener(new CoinTouchListener(this));
        // Time of the last free coin, or 0 if none is stored; the countdown starts from it and
        // compares it with the current time passed below.
        long lastShowTime = context.getSettings().getLong(PrefKey.LAST_FREE_TAPSELL_COIN_TIME, 0L);
        final Paint textShadowPaint = context.fileStore.getBodyPaint();
        TextPaint textPaint = new TextPaint(textShadowPaint);
        textPaint.setColor(0xffffb4b9);
        textPaint.setTextSize(ScaleHelper.toPixels(15.0f));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The shadow paint copies the text settings but is made fully transparent.
        final Paint shadowPaint = new Paint(textPaint);
        shadowPaint.setColor(Color.TRANSPARENT);
        freeTimer = new TicketCountdownView(context.itemDao.getArtwork(CoinElement.PLAN_FREE_TITLE.getResourceKey()), 1, freeCoinPeriod, lastShowTime, shadowPaint, textPaint, System.currentTimeMillis());
        freeTimer.setListener(new FreeTimerListener(this));
        // Formats three numeric fields of the remaining time.
        freeTimer.setFormat("%01d:%02d\u064e:%02d\u064b");
        imageLoaders.add(freeTimer);
        // The timer has two coordinate pairs, set separately here; shiftButtons moves both by the
        // same amount.
        freeTimer.setPosition(ScaleHelper.toPixels(201.0f), ScaleHelper.toPixels(286.0f));
        freeTimer.setPositionX(ScaleHelper.toPixels(242.0f));
        freeTimer.setPositionY(ScaleHelper.toPixels(303.0f));
        // Plan items are placed through WidgetFactory at the given coordinates; the free plan
        // carries no ConsumablePlan.
        plan4Item = createPlanItem(ConsumablePlan.CONSUMABLE_PLAN_4, CoinElement.PLAN_4, 557, 300);
        plan3Item = createPlanItem(ConsumablePlan.CONSUMABLE_PLAN_3, CoinElement.PLAN_3, 294, 320);
        plan2Item = createPlanItem(ConsumablePlan.CONSUMABLE_PLAN_2, CoinElement.PLAN_2, 707, 68);
        plan1Item = createPlanItem(ConsumablePlan.CONSUMABLE_PLAN_1, CoinElement.PLAN_1, 446, 107);
        freePlanItem = createPlanItem(null, CoinElement.PLAN_FREE, 168, 128);
        // The background is built like a button but never joins a container, so it gets no touches
        // and draw paints it directly.
        background = createButton(CoinElement.BACKGROUND, false, false);
        backButton = createButton(CoinElement.BACK, true, true);
        WidgetFactory.setPosition(backButton, 12, 508);
        touchListeners.add(backButton);
        // Only the two containers join drawables; draw paints the background and timer explicitly.
        drawables.add(touchListeners);
        drawables.add(buttonListeners);
        // Reports a view of this screen; onLoad reports it again on each later load.
        context.trackAppView(ActionLabel.COIN);
    }

    @Override
    public void update(float delta) {
        // Advances the base screen first, then the coin display animation and the update timer.
        super.update(delta);
        getCoinContainer().updateAnimation();
        updateTimer.update();
    }

    @Override
    protected void draw(Canvas2 canvas) {
        // The paint order puts the background under everything and the update timer over
        // everything else.
        background.draw(canvas);
        touchListeners.draw(canvas);
        buttonListeners.draw(canvas);
        getCoinContainer().draw(canvas);
        freeTimer.draw(canvas);
        updateTimer.draw(canvas);
    }

    @Override
    public void onPress(Widget touchable, float touchX, float touchY, int pointerId) {

    }

    @Override
    public void onTap(Widget touchable, boolean success, float x, float y) {
        // Only a successful tap acts, and the back button is the only widget in touchListeners.
        if (success && touchable == backButton) {
            onBackPressed();
        }
    }

    @Override
    public void onResult(boolean watched, boolean success, int errorCode) {
        // Coins are credited only when both flags are true and errorCode is positive. A zero or
        // negative code with both flags true shows the incomplete-watch notice for 3000. Any other
        // combination shows the not-available message.
        if (watched & success) {
            if (errorCode > 0) {
                // Begins the update timer before asking CoinRequester to add coins;
                // FreeCoinCallback gets the result.
                updateTimer.begin();
                new CoinRequester().addCoin(Dimens.scaleUp(8L), new FreeCoinCallback(this));
            } else {
                showSecondaryNotice(context.context.getString(R.string.tapsell_watch_incomplete), 3000L);
                Log.i(TAG, "user didn't watch the add completely");
            }
        } else {
            showSecondaryMessage(R.string.tapsell_not_available);
            Log.d(TAG, "tapsell unAvailable");
        }
    }

    @Override
    protected void releaseResources() {
        // Releasing only hides the shared coin display; onLoad shows it again while needsReload is
        // true.
        hideCoinContainer();
    }

    @Override
    public Screen getScreenType() {
        return Screen.COIN;
    }

    @Override
    public void onBackPressed() {
        // Switches the app's lifecycle to this screen's parent.
        context.context.setLifecycle(getParent());
    }

    @Override
    protected void onLoad() {
        // Registers this screen as the current ScreenHolder instance before showing content.
        ScreenHolder.setInstance(this);
        if (needsReload) {
            showCoinContainer();
        }
        context.trackAppView(ActionLabel.COIN);
    }

}
