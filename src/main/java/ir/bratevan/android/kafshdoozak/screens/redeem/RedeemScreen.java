/*
 * Runs the redeem-code screen, where the user types a code on an on-screen keyboard and then sees
 * its rewards. Each update frame inserts dashes into the text box, and the confirm button checks
 * the code's format. A valid code is then sent in two server calls: the first reads the code, and
 * the second repeats the request with the code's consumable flag. On success the reward items are
 * split into packs, events and coins, shown as cards in a slider, and drawing switches from the
 * input sub-screen to the reward sub-screen. The consume button spends the code for coins instead,
 * reloads data and opens a new chest screen. Widgets are built once in initView and shared through
 * elementMap with both sub-screens, and the active flag decides whether late network callbacks may
 * still show messages or navigate.
 */
package ir.bratevan.android.kafshdoozak.screens.redeem;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.entity.CachedPackUtil;
import ir.bratevan.android.kafshdoozak.entity.Identifiable;
import ir.bratevan.android.kafshdoozak.entity.ItemGroup;
import ir.bratevan.android.kafshdoozak.entity.Pack;
import ir.bratevan.android.kafshdoozak.entity.PackResource;
import ir.bratevan.android.kafshdoozak.screen.Screen;
import ir.bratevan.android.kafshdoozak.screens.chest.ChestScreen;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.BaseScreen;
import ir.bratevan.android.kafshdoozak.util.analytic.ActionLabel;
import ir.bratevan.android.kafshdoozak.util.cache.CacheHelper;
import ir.bratevan.android.kafshdoozak.util.cache.CacheType;
import ir.bratevan.android.kafshdoozak.util.cache.FileWrapper;
import ir.bratevan.android.kafshdoozak.util.keyboard.KeyboardSet;
import ir.bratevan.android.kafshdoozak.util.network.ConsumableRedeemRequester;
import ir.bratevan.android.kafshdoozak.util.network.ConsumableRedeemer;
import ir.bratevan.android.kafshdoozak.util.network.EventService;
import ir.bratevan.android.kafshdoozak.util.network.RequestService;
import ir.bratevan.android.kafshdoozak.util.network.ResultCode;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozak.util.model.data.CoinBalance;
import ir.bratevan.android.kafshdoozak.util.model.data.Event;
import ir.bratevan.android.kafshdoozak.util.model.data.RedeemCode;
import ir.bratevan.android.kafshdoozak.util.model.data.RedeemItem;
import ir.bratevan.android.kafshdoozak.util.model.data.RedeemItemType;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.EventIdsRequest;
import ir.bratevan.android.kafshdoozak.util.screen.ScreenNavigator;
import ir.bratevan.android.kafshdoozak.util.sprite.FontType;
import ir.bratevan.android.kafshdoozak.util.sprite.WidgetFactory;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.core.callback.Callback;
import ir.bratevan.frameroid.core.layout.Dimens;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.engine.input.Activatable;
import ir.bratevan.frameroid.engine.input.ClickCallback;
import ir.bratevan.frameroid.storage.StorageLocation;
import ir.bratevan.frameroid.sprite.BitmapSprite;
import ir.bratevan.frameroid.sprite.CachedSprite;
import ir.bratevan.frameroid.sprite.DashedBorder;
import ir.bratevan.frameroid.sprite.DashedBorderBuilder;
import ir.bratevan.frameroid.sprite.LabelSprite;
import ir.bratevan.frameroid.sprite.Loadable;
import ir.bratevan.frameroid.sprite.ScrollableContainer;
import ir.bratevan.frameroid.sprite.ToggleTextLabel;
import ir.bratevan.frameroid.sprite.Tooltip;
import ir.bratevan.frameroid.sprite.Widget;
import ir.bratevan.frameroid.ui.keyboard.KeyboardLayout;
import ir.bratevan.frameroid.ui.keyboard.KeyboardListener;
import ir.bratevan.frameroid.widget.slider.CenteredSlider;
import ir.bratevan.frameroid.widget.slider.SnappingSlider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Screen for entering and redeeming a code; it is the tap callback for its layer and the listener
 * of its keyboard.
 */
public class RedeemScreen extends BaseScreen implements ClickCallback<Widget>, KeyboardListener {
    static final String TAG = RedeemScreen.class.getName();
    /**
     * Card and icon sizes come from design units converted to pixels once, when the class is
     * loaded.
     */
    protected static float CARD_WIDTH = ScaleHelper.toPixels(154);
    protected static float CARD_HEIGHT = ScaleHelper.toPixels(154);
    protected static float ICON_SIZE = ScaleHelper.toPixels(70);
    /**
     * Input sub-screen, built as a NameInputScreen over elementMap; it is the first sub-screen
     * shown.
     */
    private ir.bratevan.android.kafshdoozak.util.screen.Screen touchListener;
    /**
     * Reward sub-screen that applyRedeemResult switches to, and whose packs-coin display
     * addCoinRewards turns on.
     */
    private RedeemCoinScreen pageHandler;
    /**
     * Holds whichever sub-screen draw() currently renders.
     */
    private ScreenNavigator screenHandler;
    private Paint boxPaint;
    private Paint textPaint;
    private Paint whitePaint;
    private Paint descPaint;
    private Paint coinPaint;
    /**
     * True between onLoad and releaseResources; failure callbacks that arrive while it is false
     * skip the error message and the navigation.
     */
    boolean active;
    private BitmapSprite backButton;
    private BitmapSprite backgroundSprite;
    private BitmapSprite confirmButton;
    private BitmapSprite giftClosedSprite;
    private BitmapSprite giftOpenSprite;
    private BitmapSprite consumeButton;
    private BitmapSprite helpButton;
    private LabelSprite coinCountLabel;
    private ToggleTextLabel redeemTextBox;
    /**
     * Tooltips created at position 0,0 and handed to the sub-screens through elementMap.
     */
    private Tooltip rewardDescLabel;
    private Tooltip packsCoinDescLabel;
    /**
     * Tappable area; a tap inside it un-toggles the text box.
     */
    private DashedBorder cancelerArea;
    private ScrollableContainer<Widget> layer;
    private SnappingSlider<Loadable> rewardSlider;
    /**
     * Each widget keyed by slot, shared with both sub-screens, which look elements up instead of
     * holding their own references.
     */
    private Map<ElementSlot, Widget> elementMap;
    private KeyboardSet keyboard;
    /**
     * Buffer that the keyboard writes to and the text box displays, so both edit the same
     * characters.
     */
    private StringBuffer redeemInput;
    /**
     * Text seen by the last formatRedeemInput run; comparing against it tells whether the user
     * typed or deleted since then.
     */
    private String previousCode = "";

    /**
     * All widgets, paints and sub-screens are built once here, with the input sub-screen active.
     */
    public RedeemScreen(AppSession context) {
        super(context);
        initView();
    }

    /**
     * Builds a cache descriptor for one pack resource, stored as an external file and already
     * marked ready, carrying the resource's name and revision so CacheHelper can find or fetch it.
     */
    private CachedPackUtil createCardItem(PackResource resource, Pack pack) {
        CachedPackUtil card = new CachedPackUtil();
        card.setStorageType(StorageLocation.EXT_FILE);
        card.setName(resource.getName());
        card.setReady(true);
        card.setPack(pack);
        card.setRevision(resource.getRevision());
        return card;
    }

    /**
     * Makes a card sprite that first shows a rotating loading icon over the default card artwork.
     * A load failure is only logged, and the sprite is still returned, so the caller always gets a
     * slot to add to the slider.
     */
    private CachedSprite createRewardCard(float width, float height) {
        RotatingBitmapEffect loadingBitmapEffect = new RotatingBitmapEffect(context.itemDao.getArtwork("default_card"), context.itemDao.getArtwork("loading_icon"));
        loadingBitmapEffect.setSize(width, height);
        CachedSprite item = new CachedSprite(width,height,loadingBitmapEffect);
        try {
            item.load(getApp());
        } catch (Exception e) {
            Log.e(TAG, "error in initializing Redeem Item " + e.getMessage());
        }
        return item;
    }

    /**
     * Adds a placeholder card to the slider at once and later swaps in the pack's real card image.
     * If the pack is accessible but not enabled, its card comes from the locally known pack
     * through the bridge. Otherwise any missing card files are prefetched and the sprite is
     * reloaded in the callback.
     */
    private void addPackCard(Pack pack) {
        final CachedSprite card = createRewardCard(CARD_WIDTH,CARD_HEIGHT - ScaleHelper.toPixels(20));
        rewardSlider.addItem(card);
        final Set<CachedPackUtil> cards = new HashSet<CachedPackUtil>();
        CachedPackUtil cardItem = null;
        // Every resource whose name ends in "_card" is put in the prefetch set, but cardItem keeps
        // only the last one found, and that one becomes the displayed image.
        for (PackResource resource : pack.getResources()) {
            if (resource.getName().endsWith("_card")) {
                cardItem = createCardItem(resource, pack);
                cards.add(cardItem);
            }
        }
        if (pack.isAccessible() && !pack.isEnabled()) {
            card.setSource(context.bridge.findPack(pack.getName()).getCard());
            // recycle drops the loading bitmap before the sprite is reloaded from its new source.
            card.recycle();
            card.setShowBase(true);
            try {
                card.load(getApp());
            } catch (Exception e) {
                Log.e(TAG, "error in initializing Bitmap" + e.getMessage());
            }

        } else {
            // Final copy so the anonymous callback below can capture it.
            final CachedPackUtil card1 = cardItem;
            CacheHelper.prefetchMissing(null, null, cards, new Callback<TaskResult>() {
                @Override
                public void accept(TaskResult result) {
                    switch (result.getStatus()) {
                        case SUCCESS:
                            card.setSource(card1);
                            card.recycle();
                            card.setShowBase(true);
                            try {
                                card.load(getApp());
                            } catch (Exception e) {
                                Log.e(TAG, "error in initializing Bitmap" + e.getMessage());
                            }
                            break;
                        case ERROR:
                        default:
                            Log.e(TAG, "error in downloading Image of packs");
                            // Only a screen that is still shown reports the error and returns to
                            // the chest; the progress timer is finished either way.
                            if (active) {
                                showMessage(R.string.error_server);
                                context.context.setLifecycle(context.registry.get(Screen.CHEST));
                            }
                            updateTimer.finish();
                            break;
                    }
                }
            });
        }
    }

    /**
     * The label shows the coins from the second redeem response that are not already listed in the
     * first. For example, with 50 coins listed first and 80 in the second response, the label
     * reads 30 and the reward sub-screen shows it. When the difference is zero or less, the label
     * text and its visibility are left as they were.
     */
    private void addCoinRewards(List<RedeemItem> coinItems, long loadedCoinCount, long coinCount) {
        long remainingAddedCoinCount = coinCount - loadedCoinCount;
        if (remainingAddedCoinCount > 0) {
            coinCountLabel.setText(String.valueOf(remainingAddedCoinCount));
            pageHandler.setPacksCoinVisible(true);
        }
        for (RedeemItem item : coinItems) {
            // Long.parseLong throws NumberFormatException if an item's value is not a whole
            // number; the parsed amount is then scaled down for display.
            long value = Dimens.scaleDown(Long.parseLong(item.getValue()));
            Paint paint = new Paint(context.fileStore.getTitlePaint());
            paint.setTextAlign(Paint.Align.CENTER);
            // Each coin item gets its own slider label with a fresh centered copy of the title
            // paint.
            LabelSprite label = new LabelSprite(ResourceKey.REDEEM_COIN.findResource(), String.valueOf(value), paint);
            label.setTextOffset(ScaleHelper.toPixels(40), ScaleHelper.toPixels(85));
            rewardSlider.addItem(label);
        }
    }

    /**
     * One placeholder card is added per event id before any network call, so the slider gets its
     * slots in id order right away. One request then fetches all event infos, and for each event
     * its first picture is fetched into the cache.
     */
    private void addEventItems(List<Long> eventIds) {
        final List<CachedSprite> list = new ArrayList<CachedSprite>();
        CachedSprite item;
        for (int i = 0; i < eventIds.size(); i++) {
            item = createRewardCard(CARD_WIDTH, CARD_HEIGHT);
            list.add(item);
            rewardSlider.addItem(item);
        }
        EventIdsRequest eventIdsRequest = new EventIdsRequest();
        eventIdsRequest.setEventIds(eventIds);
        new EventService().getEventsInfo(eventIdsRequest, new Callback<TaskResult>() {
            @Override
            public void accept(TaskResult result) {
                switch (result.getStatus()) {
                    case SUCCESS:
                        final List eventList = ((ItemGroup) result.getUser()).getItems();
                        for (final Event event : (List<Event>) eventList) {
                            CacheHelper.fetchFile(CacheType.EVENT_IMAGE, event.getPic1(), new Callback<TaskResult>() {
                                @Override
                                public void accept(TaskResult result) {
                                    switch (result.getStatus()) {
                                        case SUCCESS:
                                            // The image goes to the placeholder at the event's
                                            // position in the returned list, and the index check
                                            // skips events beyond the number of placeholders. For
                                            // example, if three ids were sent and four events came
                                            // back, the fourth event's image is not shown.
                                            int index = eventList.indexOf(event);
                                            CacheKey file = ((FileWrapper) result.getUser()).getFile();
                                            if (index < list.size()) {
                                                CachedSprite item = list.get(index);
                                                item.setShowBase(true);
                                                // On success the card is resized to full card width
                                                // but icon height before the image is loaded.
                                                item.setSize(CARD_WIDTH, ICON_SIZE);
                                                item.setSource(file);
                                                item.recycle();
                                                try {
                                                    item.load(getApp());
                                                } catch (Exception e) {
                                                    Log.e(TAG, e.getMessage() + " error initializing event Item Image");
                                                }
                                            }
                                            break;
                                        default:
                                            Log.e(TAG, "error in downloading Image of event +" + event.getId());
                                            if (active) {
                                                showMessage(R.string.error_server);
                                                context.context.setLifecycle(context.registry.get(Screen.CHEST));
                                            }
                                            updateTimer.finish();
                                            break;
                                    }
                                }
                            });
                        }
                        break;
                    case ERROR:
                    default:
                        Log.e(TAG, "error in getting event info");
                        if (active) {
                            showMessage(R.string.error_server);
                            context.context.setLifecycle(context.registry.get(Screen.CHEST));
                        }
                        updateTimer.finish();
                        break;
                }
            }
        });
    }

    /**
     * Each pack item's value is looked up as a pack name in the local bridge, and known packs get
     * a card at once. An unknown pack is requested from the server by the item's entity id, and
     * each pack returned gets a card. Any failure of that request adds nothing and shows no
     * message.
     */
    private void loadPackItems(List<RedeemItem> packItems) {
        for (RedeemItem item : packItems) {
            final Pack pack = context.bridge.findPack(item.getValue());
            if (pack == null) {
                RequestService requestService = new RequestService();
                requestService.submitRequest(AppSession.getInstance().getUserInfo(), true, item.getEntityId(), true, new Callback<TaskResult>() {
                    @Override
                    public void accept(TaskResult result) {
                        switch (result.getStatus()) {
                            case SUCCESS:
                                for (Identifiable packItem : ((ItemGroup) result.getUser()).getItems()) {
                                    addPackCard((Pack) packItem);
                                }
                                break;
                            case ERROR:
                            case PERMISSION:
                            default:
                                break;
                        }
                    }
                });
            } else {
                addPackCard(pack);
            }
        }
    }

    /**
     * Turns the two redeem responses into slider contents: redeemCode is the first response and
     * deleteCode is the second.
     */
    private void applyRedeemResult(RedeemCode redeemCode, RedeemCode deleteCode) {
        List<RedeemItem> packItems = new ArrayList<RedeemItem>();
        List<RedeemItem> coinItems = new ArrayList<RedeemItem>();
        List<Long> eventIds = new ArrayList<Long>();
        // Clearing first keeps the cards of a previously redeemed code out of the new result.
        rewardSlider.clearItems();
        long loadedCoinCount = 0;
        for (RedeemItem item : redeemCode.getRedeemItems()) {
            switch (item.getType()) {
                case PACK:
                    packItems.add(item);
                    break;
                case EVENT:
                    eventIds.add(item.getEntityId());
                    break;
                case COIN:
                    // Coin values are scaled down as they are summed, matching the per-item
                    // scaling in addCoinRewards.
                    loadedCoinCount += Dimens.scaleDown(Long.parseLong(item.getValue()));
                    coinItems.add(item);
                    break;
                default:
                    Log.e(TAG, "Unknown redeem Item Type");
                    break;
            }
        }
        long coinCount = 0;
        // Only coin items from the second response are summed here; pack and event items come from
        // the first.
        for (RedeemItem item : deleteCode.getRedeemItems()) {
            if (item.getType() == RedeemItemType.COIN) {
                coinCount += Dimens.scaleDown(Long.parseLong(item.getValue()));
            }
        }
        addCoinRewards(coinItems, loadedCoinCount, coinCount);
        if (!eventIds.isEmpty()) {
            addEventItems(eventIds);
        }
        if (!packItems.isEmpty()) {
            loadPackItems(packItems);
        }
        // Switches drawing to the reward sub-screen before the pack and event images arrive, since
        // those load asynchronously.
        screenHandler.setScreen(pageHandler);
        // Scrolls to the last item present now; pack cards that need a server request are appended
        // later, after this point.
        rewardSlider.scrollToIndex(rewardSlider.getAllItems().size() - 1);
        // The progress timer stops here even while card images are still loading.
        updateTimer.finish();
    }

    private void registerElement(Widget item, ElementSlot slot,
                                 Activatable<Widget> container) {
        // Every element goes into the map. Only elements given a container are added to layer,
        // whose click callback is this screen. Those without a container never reach
        // onTap.
        elementMap.put(slot, item);
        if (container != null) {
            container.add(item);
        }
    }

    /**
     * The order of steps matters. Paints must exist before the tooltips and labels that use them,
     * and elementMap must exist before registerElement. The keyboard must be bound to redeemInput
     * before the text box shares that buffer.
     */
    private void initView() {
        initPaints();
        showCoinContainer();
        elementMap = new HashMap<ElementSlot, Widget>();
        layer = new ScrollableContainer<Widget>();
        redeemInput = new StringBuffer();
        rewardSlider = new CenteredSlider<Loadable>(0, ScaleHelper.toPixels(150), context.context.getGeometry().getWidth(), CARD_HEIGHT, CARD_WIDTH, CARD_HEIGHT, context.context, false, true, ScaleHelper
                .toPixels(100), 3, 20, true);
        rewardSlider.setBackgroundColor(0);
        keyboard = new KeyboardSet(context);
        keyboard.setBuffer(redeemInput);
        keyboard.setListener(this);
        // 19 characters fit 16 digits plus the 3 dashes that formatRedeemInput inserts, the exact
        // length isRedeemValid accepts.
        keyboard.setMaxLength(19);
        keyboard.changeLayout(KeyboardLayout.ENGLISH_SYM);
        // Widgets added to imageLoaders have their images loaded along with the screen; the
        // buttons created below register themselves through the factory.
        imageLoaders.add(keyboard);
        rewardDescLabel = new Tooltip(0, 0, false, context.context.getString(R.string.redeem_gift_unlocked), whitePaint);
        packsCoinDescLabel = new Tooltip(0, 0, false, context.context.getString(R.string.redeem_coin_unlocked), descPaint);
        String hint = context.context.getString(R.string.redeem_hint);
        redeemTextBox = new ToggleTextLabel(ResourceKey.TEXT_BOX.findResource(), redeemInput, hint, boxPaint, textPaint, keyboard);
        coinCountLabel = new LabelSprite(ResourceKey.PACKS_COIN.findResource(), "0", coinPaint);
        coinCountLabel.setTextOffset(ScaleHelper.toPixels(45), ScaleHelper.toPixels(25));
        imageLoaders.add(redeemTextBox);
        imageLoaders.add(coinCountLabel);
        // Built from the origin with a scale of 1000 by 600.
        cancelerArea = new DashedBorderBuilder().setPosition(0, 0).setScale(1000, 600).build();
        confirmButton = WidgetFactory.createButton(ResourceKey.CONFIRM.getResourceName(), true, true, imageLoaders, context);
        backButton = WidgetFactory.createButton(ResourceKey.BACK.getResourceName(), true, true, imageLoaders, context);
        consumeButton = WidgetFactory.createButton(ResourceKey.CONSUME.getResourceName(), true, true, imageLoaders, context);
        helpButton = WidgetFactory.createButton(ResourceKey.HELP.getResourceName(), true, true, imageLoaders, context);
        giftClosedSprite = WidgetFactory.createButton(ResourceKey.GIFT_CLOSED.getResourceName(), false, false, imageLoaders, context);
        backgroundSprite = WidgetFactory.createButton(ResourceKey.BACKGROUND.getResourceName(), false, false, imageLoaders, context);
        giftOpenSprite = WidgetFactory.createButton(ResourceKey.GIFT_OPEN.getResourceName(), false, false, imageLoaders, context);
        // Registered with layer, so a tap on any of these reaches onTap.
        registerElement(confirmButton, ElementSlot.CONFIRM, layer);
        registerElement(helpButton, ElementSlot.HELP, layer);
        registerElement(consumeButton, ElementSlot.CONSUME, layer);
        registerElement(getCoinContainer(), ElementSlot.COIN_CONTAINER, layer);
        registerElement(backButton, ElementSlot.BACK, layer);
        registerElement(redeemTextBox, ElementSlot.TEXT_BOX, layer);
        registerElement(cancelerArea, ElementSlot.CANCELER, layer);
        registerElement(giftClosedSprite, ElementSlot.GIFT_CLOSED, null);
        registerElement(giftOpenSprite, ElementSlot.GIFT_OPEN, null);
        registerElement(backgroundSprite, ElementSlot.BACKGROUND, null);
        registerElement(keyboard, ElementSlot.KEYBOARD, null);
        registerElement(rewardDescLabel, ElementSlot.REWARD_DESC, null);
        registerElement(packsCoinDescLabel, ElementSlot.PACKS_COIN_DESC, null);
        registerElement(coinCountLabel, ElementSlot.PACKS_COIN, null);
        registerElement(rewardSlider, ElementSlot.REWARD_SLIDER, null);
        screenHandler = new ScreenNavigator();
        // Both sub-screens receive the same element map and update timer, so they show the same
        // widgets and the same progress state.
        touchListener = new NameInputScreen(elementMap, updateTimer);
        pageHandler = new RedeemCoinScreen(elementMap, updateTimer);
        drawables.add(keyboard);
        drawables.add(rewardSlider);
        drawables.add(layer);
        // Makes this screen the tap callback for everything in layer.
        layer.addListener(this);
        screenHandler.setScreen(touchListener);
        // Records a view of the redeem screen for analytics.
        context.trackAppView(ActionLabel.REDEEM);
    }

    /**
     * Each paint is a copy, so changing its color, size or alignment leaves the shared paints in
     * fileStore unchanged. descPaint copies whitePaint and keeps its color, and coinPaint copies
     * descPaint and keeps its color and size but aligns left.
     */
    private void initPaints() {
        boxPaint = new Paint(context.fileStore.getBodyPaint());
        boxPaint.setColor(0xFFEDBDBC);
        textPaint = new Paint(context.fileStore.getBodyPaint());
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The code text uses the bundled Arial asset, centered, at 30 design units.
        textPaint.setTypeface(Typeface.createFromAsset(context.context.getAssets(), FontType.ARIAL.getPath()));
        textPaint.setTextSize(ScaleHelper.toPixels(30));
        whitePaint = new Paint(context.fileStore.getBodyPaint());
        whitePaint.setColor(0xFFFFFFFF);
        descPaint = new Paint(whitePaint);
        descPaint.setTextSize(ScaleHelper.toPixels(30));
        coinPaint = new Paint(descPaint);
        coinPaint.setTextAlign(Paint.Align.LEFT);
    }

    // Adds a dash after every group of four digits while typing and removes it again on delete.
    private void formatRedeemInput() {
        String redeemInputCurrent = redeemTextBox.getText().toString();
        // Runs every frame, but acts only when the text changed since the last run.
        if (!previousCode.equals(redeemInputCurrent)) {
            // When typing, the dashes are removed and the digits counted. After 4, 8 or 12 digits
            // a dash is appended; for example "1234" becomes "1234-". At 16 digits no dash is
            // added, so the code ends without one.
            if (redeemInputCurrent.length() > previousCode.length()) {
                String subItemNumber = redeemInputCurrent.replace("-", "");
                if (subItemNumber.length() < 16 && subItemNumber.length() % 4 == 0) {
                    redeemTextBox.getText().append("-");
                }
                // previousCode takes the text after the dash is added, so the next frame sees no
                // change and adds no second dash.
                previousCode = redeemTextBox.getText().toString();
            } else {
                String subItemNumber = previousCode.replace("-", "");
                // When deleting, the digits are counted in the previous text. If it held 4, 8 or
                // 12 digits, one more character is cut from the current text. For example, one
                // delete from "1234-" gives "1234", and this step cuts it to "123". The check for
                // more than 3 digits keeps an empty previous text from counting as a multiple of
                // four.
                if (subItemNumber.length() > 3 && subItemNumber.length() < 16 && subItemNumber.length() % 4 == 0) {
                    redeemTextBox.getText().delete(redeemInputCurrent.length() - 1, redeemInputCurrent.length());
                }
                previousCode = redeemTextBox.getText().toString();
            }
        }
    }

    /**
     * Opens the help page in an external app through an ACTION_VIEW intent.
     */
    private void openHelpPage() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-help.example/what-is-redeem-code.html"));
        context.context.startActivity(browserIntent);
    }

    /**
     * Sends the text as typed to be consumed for coins. On success the scaled-down coin count is
     * added to the user's balance and animated. Data is then reloaded, and postConsumeCallback
     * finishes the progress timer. A PERMISSION result is shown as an already-consumed code.
     */
    private void consumeRedeem() {
        updateTimer.begin();
        new ConsumableRedeemRequester().redeem(redeemTextBox.getText().toString(), new Callback<TaskResult>() {
            @Override
            public void accept(TaskResult result) {
                switch (result.getStatus()) {
                    case SUCCESS:
                        CoinBalance coinBalance = (CoinBalance) result.getUser();
                        long coinCount = Dimens.scaleDown(coinBalance.getCoinCount());
                        context.getUserInfo().addCoins(coinCount);
                        animateCoins(coinCount);
                        showSecondaryMessage(R.string.redeem_consumed_successfully);
                        requestData(true, consumeCallback, postConsumeCallback);
                        break;
                    case PERMISSION:
                        updateTimer.finish();
                        showSecondaryMessage(R.string.redeem_is_consumed);

                        break;
                    case NOT_FOUND:
                    default:
                        updateTimer.finish();
                        showSecondaryMessage(R.string.error_server);
                        break;
                }
            }
        });
    }

    private boolean isRedeemValid() {
        // Accepts only four groups of four digits joined by single dashes. For example,
        // "1234-5678-9012-3456" matches, while "1234567890123456" and "1234-5678-9012-345" do not.
        Pattern r = Pattern.compile("^(\\d{4}-\\d{4}-\\d{4}-\\d{4})$");
        if (r.matcher(redeemTextBox.getText()).matches()) {
            Log.d(TAG, "redeem is valid");
            return true;
        } else {
            Log.d(TAG, "redeem is not valid");
            return false;
        }
    }

    /**
     * Per-frame step: advances the timer and the slider, passes the current half extent to the
     * slider, animates the coin container, then formats the input text.
     */
    @Override
    public void update(float dt) {
        super.update(dt);
        updateTimer.update();
        rewardSlider.update(context.context.getSettings());
        rewardSlider.refresh();
        // The slider receives the half extent on every update.
        rewardSlider.setHalfExtent(context.context.getHalfExtent());
        getCoinContainer().updateAnimation();
        formatRedeemInput();
    }

    /**
     * Only the current sub-screen is drawn here; the timer is drawn after it, so its overlay sits
     * on top.
     */
    @Override
    protected void draw(Canvas2 canvas) {
        screenHandler.draw(canvas);
        updateTimer.draw(canvas);
    }

    /**
     * Any switch away from the English-symbols layout is reverted at once, so the keyboard stays
     * on that layout.
     */
    @Override
    public void onLayoutChanged(KeyboardLayout currentLayout) {
        if (currentLayout != KeyboardLayout.ENGLISH_SYM) {
            keyboard.changeLayout(KeyboardLayout.ENGLISH_SYM);
        }
    }

    /**
     * Presses need no handling; actions run on tap.
     */
    @Override
    public void onPress(Widget item, float screenX, float screenY, int pointer) {
    }

    /**
     * Only elements registered with layer arrive here. Taps are matched by identity and run only
     * when the tap ends inside the widget. A tap on the text box itself matches no branch here.
     */
    @Override
    public void onTap(Widget item, boolean inside, float screenX, float screenY) {
        if (inside) {
            if (item == backButton) {
                onBackPressed();
            } else if (item == cancelerArea) {
                redeemTextBox.setToggled(false);
            } else if (item == confirmButton) {
                onDone();
            } else if (item == consumeButton) {
                consumeRedeem();
            } else if (item == helpButton) {
                openHelpPage();
            } else if (item == getCoinContainer()) {
                openCoinScreen();
            }
        }
    }

    /**
     * Clearing active makes pending network callbacks skip their error messages and navigation
     * once the screen is gone.
     */
    @Override
    protected void releaseResources() {
        active = false;
    }

    @Override
    public Screen getScreenType() {
        return Screen.REDEEM;
    }

    /**
     * The first back press only hides a visible keyboard; a back press with the keyboard hidden
     * returns to the chest screen.
     */
    @Override
    public void onBackPressed() {
        if (keyboard.isVisible()) {
            keyboard.setVisible(false);
        } else {
            context.context.setLifecycle(context.registry.get(Screen.CHEST));
        }
    }

    /**
     * Reached from the confirm button and, as a KeyboardListener, from the keyboard. The format is
     * checked locally before any request is sent. The first call passes false as the consumable
     * flag. The second call is made only for an unconsumed code, passes that code's consumable
     * flag, and its result goes to applyRedeemResult along with the first response.
     */
    @Override
    public void onDone() {
        if (isRedeemValid()) {
            updateTimer.begin();
            // Captured once, so the second call redeems the same string even if the text box
            // changes while the first call is pending.
            final String s = redeemTextBox.getText().toString();
            new ConsumableRedeemer().redeem(s, false, new Callback<TaskResult>() {
                @Override
                public void accept(final TaskResult result) {
                    switch (result.getStatus()) {
                        case SUCCESS:
                            final RedeemCode redeemCode = (RedeemCode) result.getUser();
                            if (redeemCode.getConsumed() == false) {
                                new ConsumableRedeemer().redeem(s, redeemCode.getConsumable(), new Callback<TaskResult>() {
                                    @Override
                                    public void accept(TaskResult result) {
                                        switch (result.getStatus()) {
                                            case SUCCESS:
                                                applyRedeemResult(redeemCode, (RedeemCode) result.getUser());
                                                break;
                                            case NOT_FOUND:
                                                updateTimer.finish();
                                                showSecondaryMessage(R.string.redeem_is_invalid);
                                                break;
                                            case PERMISSION:
                                            case ERROR:
                                            default:
                                                updateTimer.finish();
                                                Log.e(TAG, "error in getting redeem info for second call. error status = " + result.getStatus());
                                                showSecondaryMessage(R.string.error_connection_server);
                                                break;
                                        }
                                    }
                                });
                            } else {
                                updateTimer.finish();
                                Log.e(TAG, "the redeem is consumed already");
                                showSecondaryMessage(R.string.redeem_is_consumed);
                            }
                            break;
                        case NOT_FOUND:
                            updateTimer.finish();
                            showSecondaryMessage(R.string.redeem_is_invalid);
                            break;
                        case ERROR:
                        default:
                            updateTimer.finish();
                            Log.e(TAG, "error in getting redeem info for first call. error status = " + result.getStatus());
                            showSecondaryMessage(R.string.error_connection_server);
                            break;
                    }
                }
            });
        } else {
            showSecondaryMessage(R.string.redeem_is_invalid);
        }
    }

    /**
     * Acts only on an ERROR while the screen is active; other results leave the progress timer
     * running for postConsumeCallback.
     */
    Callback<TaskResult> consumeCallback = new Callback<TaskResult>() {

        @Override
        public void accept(TaskResult result) {
            if (result.getStatus() == ResultCode.ERROR && active) {
                updateTimer.finish();
                showMessage(R.string.error_redeem_item_downloading);
                onBackPressed();
            }
        }
    };
    /**
     * Finishes the progress timer first, whatever the outcome.
     */
    Callback<TaskResult> postConsumeCallback = new Callback<TaskResult>() {

        @Override
        public void accept(TaskResult result) {
            updateTimer.finish();
            switch (result.getStatus()) {
                case SUCCESS:
                    // A new chest screen is created and registered before it is shown, so the
                    // updated coins and items can appear there.
                    ChestScreen screen = new ChestScreen(context);
                    context.registerScreen(screen);
                    context.context.setLifecycle(screen);
                    break;
                case ERROR:
                default:
                    showMessage(R.string.error_redeem_item_downloading);
                    // On failure it goes through onBackPressed, which hides a visible keyboard
                    // instead of leaving the screen.
                    onBackPressed();
                    break;
            }
        }
    };

    /**
     * Marks the screen active so callbacks may report errors again, lays out the text box and
     * shows the coin container again.
     */
    @Override
    protected void onLoad() {
        active = true;
        redeemTextBox.layout();
        showCoinContainer();
    }
}
