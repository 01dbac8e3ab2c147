/*
 * Builds the event screen: a touch slider of event cards under a header holding back, ticket,
 * countdown, coin and purchase controls, with two sub-screens switched by a ScreenNavigator. The
 * constructor runs initialize(), which creates the widgets and registers them in elementMap. That
 * map is handed to FreeTicketScreen and PurchaseTicketScreen. initialize() also starts one image
 * download per event and shows the FreeTicketScreen first. Download callbacks replace each card's
 * placeholder with the fetched image and add its link or pack button. Buying a ticket, a finished
 * countdown and a successful rewarded result each set the countdown's count to 1 and hide the
 * free-ticket button.
 */
package ir.bratevan.android.kafshdoozak.screens.ticket;

import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.entity.CachedPackUtil;
import ir.bratevan.android.kafshdoozak.entity.Pack;
import ir.bratevan.android.kafshdoozak.entity.PackResource;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.BaseScreen;
import ir.bratevan.android.kafshdoozak.util.analytic.ActionLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.android.kafshdoozak.util.animation2.AnimationRepository;
import ir.bratevan.android.kafshdoozak.util.cache.CacheHelper;
import ir.bratevan.android.kafshdoozak.util.cache.CacheType;
import ir.bratevan.android.kafshdoozak.util.cache.FileWrapper;
import ir.bratevan.android.kafshdoozak.util.model.data.Event;
import ir.bratevan.android.kafshdoozak.util.model.data.EventDescriptionData;
import ir.bratevan.android.kafshdoozak.util.model.data.IdHolder;
import ir.bratevan.android.kafshdoozak.util.network.CoinRequester;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozak.util.screen.ResultCallback;
import ir.bratevan.android.kafshdoozak.util.screen.Screen;
import ir.bratevan.android.kafshdoozak.util.screen.ScreenHolder;
import ir.bratevan.android.kafshdoozak.util.screen.ScreenNavigator;
import ir.bratevan.android.kafshdoozak.util.screen.ScreenTransitionListener;
import ir.bratevan.android.kafshdoozak.util.sprite.FontType;
import ir.bratevan.android.kafshdoozak.util.sprite.WidgetFactory;
import ir.bratevan.android.kafshdoozak.screens.create.TimeUpListener;
import ir.bratevan.android.kafshdoozak.screens.export.TicketCountdownView;
import ir.bratevan.android.kafshdoozak.screens.lanpg.LanpgScreen;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.engine.input.Activatable;
import ir.bratevan.frameroid.bitmap.BitmapDecoder;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.core.callback.Callback;
import ir.bratevan.frameroid.core.layout.Dimens;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.BitmapSprite;
import ir.bratevan.frameroid.sprite.CachedSprite;
import ir.bratevan.frameroid.sprite.DashedBorder;
import ir.bratevan.frameroid.sprite.DashedBorderBuilder;
import ir.bratevan.frameroid.sprite.ScrollableContainer;
import ir.bratevan.frameroid.sprite.Widget;
import ir.bratevan.frameroid.storage.StorageLocation;
import ir.bratevan.frameroid.widget.slider.BasicSlider;
import ir.bratevan.frameroid.widget.slider.TouchSlider;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventScreen extends BaseScreen implements TimeUpListener, ScreenTransitionListener, ResultCallback {
    static final String TAG = EventScreen.class.getName();
    /**
     * Size in pixels given to a pack card once its artwork is set on a direct-pack button.
     */
    public static final float cardWidth = ScaleHelper.toPixels(91);
    public static final float cardHeight = ScaleHelper.toPixels(82);
    /**
     * Read from settings in initialize(), 0 when no value was ever stored, and used as the
     * countdown's starting point.
     */
    private long lastFreeTicketTime;
    /**
     * Set at the very end of initialize(); SliderListener subtracts it from the current time to
     * measure how long the screen has been open.
     */
    long startTime;
    /**
     * Opened in onLoad() and closed in releaseResources(); it stays null if opening fails.
     */
    private InputStream gifStream;
    // ui
    BitmapSprite backButton;
    BitmapSprite ticketButton;
    private BitmapSprite ticketWindowButton;
    BitmapSprite freeTicketButton;
    BitmapSprite purchaseTicketButton;
    DashedBorder dummyCanceler;
    TicketCountdownView crossButton;
    private BasicSlider<TicketItem> slider;
    private Paint textPaint;
    private Paint subtitlePaint;
    ScreenNavigator screenManager; // this will handle screen transitions

    // screens list
    private Screen backScreen;
    Screen ticketScreen;
    /**
     * The sub-screen the navigator last switched to, as reported through onTransition().
     */
    private Screen targetScreen;
    // misc
    private Map<ElementKey, Widget> elementMap;
    /**
     * Constructor flag; the free-ticket button is registered only when this is true and the
     * countdown has already expired.
     */
    private boolean freeTicketEnabled;
    /**
     * Added to the time elapsed on this screen when SliderListener opens the cartoon selection
     * screen.
     */
    long timeOffset;
    private List<Event> cartoons;

    public EventScreen(AppSession appSession, long timeOffset, boolean freeTicketEnabled, List<Event> cartoons) {
        super(appSession);
        this.freeTicketEnabled = freeTicketEnabled;
        this.timeOffset = timeOffset;
        this.cartoons = cartoons;
        initialize();
    }

    /**
     * Describes one pack resource as a cached item on external storage, marked ready and carrying
     * the resource's name and revision, so that CacheHelper.prefetchMissing can fetch it.
     */
    private CachedPackUtil createCard(PackResource resource, Pack pack) {
        CachedPackUtil packCachedResource = new CachedPackUtil();
        packCachedResource.setStorageType(StorageLocation.EXT_FILE);
        final String path = resource.getName();
        packCachedResource.setName(path);
        packCachedResource.setReady(true);
        packCachedResource.setPack(pack);
        packCachedResource.setRevision(resource.getRevision());
        return packCachedResource;
    }

    /**
     * Adds up to two extra buttons to a card, one for the description's link and one for its pack.
     * Each button first shows the DIRECTOR_DEF icon and is swapped for real artwork when that
     * artwork is available. A description with neither field, or no description at all, adds
     * nothing.
     */
    private void loadEventImages(TicketItem ticket) {
        EventDescriptionData eventDescription = ticket.getTicket().getDescriptionData();
        if (eventDescription != null) {
            if (eventDescription.getLink() != null && !eventDescription.getLink().isEmpty()) {
                BitmapSprite directLinkIcon = new BitmapSprite(EventElement.DIRECTOR_DEF.loadImage());
                final CachedSprite card = new CachedSprite(directLinkIcon);
                ticket.setDirectLinkButton(card);
                ticket.loadEventImage(getApp(), ticket.getDirectLinkButton());
                // The link button's artwork is the event's pic4 image. On success the source is
                // swapped and the button is registered and loaded again, so the new image replaces
                // the icon.
                CacheHelper.fetchFile(CacheType.EVENT_IMAGE, ticket.getTicket().getPic4(), new Callback<TaskResult>() {
                    @Override
                    public void accept(TaskResult data) {
                        switch (data.getStatus()) {
                            case SUCCESS:
                                FileWrapper fileWrapper = (FileWrapper) data.getUser();
                                CacheKey file = fileWrapper.getFile();
                                card.setSource(file);
                                card.setShowBase(true);
                                ticket.clickButton(ticket.getDirectLinkButton());
                                ticket.loadEventImage(getApp(), ticket.getDirectLinkButton());
                                break;
                            default:
                                Log.i(TAG, "problem in downloading the image of event");

                        }
                    }
                });
            }
            if (eventDescription.getPack() != null && !eventDescription.getPack().isEmpty()) {
                BitmapSprite directPackIcon = new BitmapSprite(EventElement.DIRECTOR_DEF.loadImage());
                final CachedSprite card = new CachedSprite(directPackIcon);
                ticket.setDirectPackButton(card);
                ticket.loadEventImage(getApp(), ticket.getDirectPackButton());
                Pack pack = context.bridge.findPack(eventDescription.getPack());
                CachedPackUtil packCard = null;
                Set<CachedPackUtil> cachedPacks = new HashSet<>();

                // Only resources whose names end in _card become download candidates. If several
                // match, packCard keeps the last one and that is the image shown later.
                for (PackResource packResource : pack.getResources())
                    if (packResource.getName().endsWith("_card")) {
                        packCard = createCard(packResource, pack);
                        cachedPacks.add(packCard);
                    }

                // A pack that is accessible and not hidden already has its card, so it is used at
                // once. Any other pack first has its card resources prefetched.
                if (pack.isAccessible() && !pack.isHidden()) {
                    CacheKey packCachedResource = context.bridge.findPack(eventDescription.getPack()).getCard();
                    card.setSource(packCachedResource);
                    card.setSize(cardWidth, cardHeight);
                    card.setShowBase(true);
                    ticket.clickButton(ticket.getDirectPackButton());
                    ticket.loadEventImage(getApp(), ticket.getDirectPackButton());
                } else {
                    final CachedPackUtil finalPackCard = packCard;
                    // The null arguments are passed unchanged to prefetchMissing. On success the
                    // button shows the last matching card, resized to cardWidth by cardHeight.
                    CacheHelper.prefetchMissing(null, null, cachedPacks, new Callback<TaskResult>() {
                        @Override
                        public void accept(TaskResult data) {
                            switch (data.getStatus()) {
                                case SUCCESS:
                                    card.setSource(finalPackCard);
                                    card.setSize(cardWidth, cardHeight);
                                    card.setShowBase(true);
                                    ticket.clickButton(ticket.getDirectPackButton());
                                    ticket.loadEventImage(getApp(), ticket.getDirectPackButton());
                                    break;
                                default:
                                    Log.e(TAG, "error in downloading Image of packs");
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Callback body for one card's main image. Index i is the card's position in the slider, which
     * matches its position in cartoons because createEventCards adds cards in that order.
     * sendableCard decides whether the send button or the send overlay becomes visible.
     */
    private void applyDownloadedImage(TaskResult data, int i, boolean sendableCard) {
        switch (data.getStatus()) {
            case SUCCESS:
                try {
                    FileWrapper fileWrapper = (FileWrapper) data.getUser();
                    CacheKey file = fileWrapper.getFile();
                    TicketItem ticketItem = slider.getItems().get(i);
                    loadEventImages(ticketItem);
                    if (ticketItem != null) {
                        // Frees the placeholder before the downloaded file becomes the card's
                        // image and is loaded.
                        ticketItem.recycle();
                        ticketItem.setAlternate(true);
                        ticketItem.setImage(file);
                        ticketItem.load(context.context);
                        // Exactly one of the two becomes visible: the send button for sendable
                        // events and the overlay for the rest.
                        ticketItem.getSendButton().setVisible(sendableCard);
                        ticketItem.getSendOverlay().setVisible(!sendableCard);
                        slider.refresh();
                    }
                } catch (Exception e) {
                    Log.i(TAG, "exception in initializing event image");
                }
                break;
            default:
                Log.i(TAG, "problem in downloading the image of event");
        }
    }

    /**
     * Used by onBackPressed() to return from the ticket sub-screen to the FreeTicketScreen.
     */
    private void pushScreen(Screen screen) {
        screenManager.setScreen(screen);
    }

    /**
     * Always records the widget in elementMap. It also adds the widget to the touch container only
     * when one is given; the slider and the ticket window are passed null.
     */
    private void putElement(Widget widget, ElementKey eventElement, Activatable<Widget> activatable) {
        elementMap.put(eventElement, widget);
        if(activatable != null)
        activatable.add(widget);
    }

    /**
     * Order matters here. Paints are needed before the countdown view is built, elementMap must
     * exist before any putElement call, and every widget must be registered before the sub-screens
     * receive the map.
     */
    private void initialize() {
        initPaints();
        ScrollableContainer<Widget> scrollableContainer = new ScrollableContainer<>();
        // Geometry is in the 1000x600 design space, below the 96-unit header. The slider is
        // marked loaded before its cards arrive.
        slider = new TouchSlider<>(0, ScaleHelper.toPixels(96), ScaleHelper.toPixels(1000), ScaleHelper.toPixels(600), ScaleHelper.toPixels(878), ScaleHelper.toPixels(356), context.context, false, false, true);
        slider.load(context.context);
        // Defaults to 0 when the key is absent.
        long lastFreeTicketTimeFromSettings = context.getSettings().getLong(PrefKey.LAST_FREE_GOLDEN_TICKET_TIME, 0);
        lastFreeTicketTime = lastFreeTicketTimeFromSettings;
        elementMap = new HashMap<>();
        backButton = WidgetFactory.createButton(EventElement.BACK.getLabel(), true, true, imageLoaders, context);
        ticketButton = WidgetFactory.createButton(EventElement.TICKET.getLabel(), true, true, imageLoaders, context);
        ticketWindowButton = WidgetFactory.createButton(EventElement.TICKET_WINDOW.getLabel(), true, true, imageLoaders, context);
        freeTicketButton = WidgetFactory.createButton(EventElement.FREE_TICKET.getLabel(), true, true, imageLoaders, context);
        purchaseTicketButton = WidgetFactory.createButton(EventElement.PURCHASE_TICKET.getLabel(), true, true, imageLoaders, context);
        // canceler
        dummyCanceler = new DashedBorderBuilder().setVisible(false).setScale(1000, 600).build();
        // The product 1000 * 60 * 60 * 24 * 7 is 604,800,000, which is seven days counted in
        // milliseconds and fits within int range. The countdown starts from the last free-ticket
        // time, shifted by timeOffset.
        crossButton = new TicketCountdownView(context.itemDao.getArtwork(EventElement.CROSS.getLabel()), 1, 1000 * 60 * 60 * 24 * 7, lastFreeTicketTime, textPaint, subtitlePaint, timeOffset);
        // Makes this screen's onTimeUp() run when the countdown ends.
        crossButton.setListener(this);
        imageLoaders.add(crossButton);
        showCoinContainer();
        imageLoaders.add(getCoinContainer());
        // init elements
        putElement(slider, ElementKey.SLIDER, null);
        putElement(backButton, ElementKey.BACK, scrollableContainer);
        putElement(purchaseTicketButton, ElementKey.PURCHASE_TICKET, scrollableContainer);
        putElement(getCoinContainer(), ElementKey.COIN_CONTAINER, scrollableContainer);
        putElement(dummyCanceler, ElementKey.DUMMY_CANCELER, scrollableContainer);
        putElement(ticketButton, ElementKey.TICKET, scrollableContainer);
        putElement(crossButton, ElementKey.CROSS, scrollableContainer);
        // The free-ticket button becomes touchable only when the feature is on and the countdown
        // has already run out at construction time.
        if (freeTicketEnabled && crossButton.isExpired())
            putElement(freeTicketButton, ElementKey.FREE_TICKET, scrollableContainer);
        putElement(ticketWindowButton, ElementKey.TICKET_WINDOW, null);
        createEventCards();
        // init screens
        screenManager = new ScreenNavigator();
        // Both sub-screens read widgets from the same elementMap, so entries later removed by
        // hideFreeTicket() are gone for them too.
        backScreen = new FreeTicketScreen(elementMap);
        ticketScreen = new PurchaseTicketScreen(elementMap, crossButton);
        // bind event handlers
        scrollableContainer.addListener(new TicketButtonListener(this));
        slider.addTouchListener(new SliderListener(this));
        // add to the touch listeners
        drawables.add(scrollableContainer);
        drawables.add(slider);
        // The listener is set before the first setScreen so that, if the navigator reports that
        // first switch, targetScreen starts as backScreen.
        screenManager.setListener(this);
        screenManager.setScreen(backScreen);
        // Taken last, so the elapsed time that SliderListener adds to timeOffset counts from the
        // moment setup is complete.
        startTime = System.currentTimeMillis();
        context.trackAppView(ActionLabel.EVENT);
    }

    /**
     * Makes the countdown's main paint from the body paint: size 60, left aligned, in the Koodak
     * font. The subtitle paint is a copy of it at size 30.
     */
    private void initPaints() {
        textPaint = context.fileStore.getBodyPaint();
        // TextPaint(Paint) copies the shared body paint, so the colour and size changes below
        // leave the original untouched.
        textPaint = new TextPaint(textPaint);
        textPaint.setColor(0xFFFBCD60);
        textPaint.setTextSize(ScaleHelper.toPixels(60));
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTypeface(Typeface.createFromAsset(context.context.getAssets(), FontType.KOODAK.getPath()));

        subtitlePaint = new Paint(textPaint);
        subtitlePaint.setTextSize(ScaleHelper.toPixels(30));
    }

    /**
     * Adds one card per event in list order. Each card starts with default artwork and with both
     * send controls hidden, so nothing can be sent before its image arrives. Then the card's pic1
     * image is requested. The loop index and the event's sendable flag are captured in final
     * copies for the asynchronous callback.
     */
    private synchronized void createEventCards() {
        for (int i = 0; i < cartoons.size(); i++) {
            TicketItem ticket = new TicketItem(context.itemDao.getArtwork(EventElement.DEF_CARD.getLabel()), context.itemDao.getArtwork(EventElement.SEND_CARTOON.getLabel()), EventElement.FINISH_LABEL.loadImage(), cartoons.get(i));
            ticket.getSendButton().setVisible(false);
            ticket.getSendOverlay().setVisible(false);
            // Pinned events show a badge on their card.
            ticket.setShowBadge(cartoons.get(i).isPinned());
            slider.addItem(ticket);
            slider.refresh();
            final boolean sendableCard = cartoons.get(i).isSendable();
            final int finalI = i;
            CacheHelper.fetchFile(CacheType.EVENT_IMAGE, cartoons.get(i).getPic1(), new Callback<TaskResult>() {
                @Override
                public void accept(TaskResult data) {
                    applyDownloadedImage(data, finalI, sendableCard);
                }
            });
        }
    }

    /**
     * The visibility change always happens, but the map entry is removed only when the button was
     * registered. That happens in initialize(), only when the feature is on and the countdown had
     * expired.
     */
    final void hideFreeTicket() {
        freeTicketButton.setVisible(false);
        if (elementMap.containsValue(freeTicketButton)) {
            elementMap.remove(ElementKey.FREE_TICKET);
        }
    }

    /**
     * True when local storage lists at least one saved animation; SliderListener checks it before
     * allowing a send.
     */
    final boolean hasSavedCartoons() {
        AnimationRepository animationRepository = new AnimationRepository(context.context.getStorage());
        return animationRepository.listAnimations().size() > 0;
    }

    /**
     * Charges coins for a ticket through CoinRequester. The update timer is started first and is
     * finished on every result branch, so it never keeps running after the reply.
     */
    final void buyTicket() {
        updateTimer.begin();
        CoinRequester coinRequester = new CoinRequester();
        coinRequester.consumeCoin(Dimens.scaleUp(12L), new Callback<TaskResult>() {
            @Override
            public void accept(TaskResult data) {
                switch (data.getStatus()) {
                    case SUCCESS:
                        IdHolder idHolder = (IdHolder) data.getUser();
                        // On success the returned id is scaled down and added to the user's coins,
                        // and the same amount is animated.
                        context.getUserInfo().addCoins(Dimens.scaleDown(idHolder.getId()));
                        // Storing 0 resets the last free-ticket time, and a count of 1 marks the
                        // ticket as held. Both the free and the purchase buttons then hide.
                        context.getSettings().putLong(PrefKey.LAST_FREE_GOLDEN_TICKET_TIME, 0);
                        crossButton.setCount(1);
                        hideFreeTicket();
                        purchaseTicketButton.setVisible(false);
                        updateTimer.finish();
                        animateCoins(Dimens.scaleDown(idHolder.getId()));
                        context.trackEvent(ScreenLabel.COIN_SPENT, EventLabel.EVENT_TICKET, null, 0);
                        break;
                    // Without enough coins the user is told so and sent to the coin screen, with
                    // the shortfall tracked for analytics.
                    case NOT_ENOUGH:
                        updateTimer.finish();
                        showMessage(R.string.not_enough_coin);
                        Log.e(TAG, "not enough coin to buy silver ticket");
                        openCoinScreen();
                        context.trackEvent(ScreenLabel.ENTER_COIN, EventLabel.NOT_ENOUGH, ActionLabel.EVENT.getLabel(), 0);
                        break;
                    default:
                        Log.e(TAG, "error in purchasing silver ticket");
                        updateTimer.finish();
                        showSecondaryMessage(R.string.error_coin_transaction);
                }
            }
        });
    }

    /* listener for countdown event */
    @Override
    public void onTimeUp() {
        // A finished countdown grants one ticket in the same way a purchase does, apart from the
        // settings reset.
        crossButton.setCount(1);
        hideFreeTicket();
    }

    @Override
    public void update(float elapsed) {
        // The order is base update, then the active sub-screen, then the slider with current
        // settings and half extent, then the timer.
        super.update(elapsed);
        screenManager.update();
        slider.update(context.context.getSettings());
        slider.setHalfExtent(context.context.getHalfExtent());
        updateTimer.update();
    }

    @Override
    public void onTransition(Screen source, Screen destination) {
        // Remembered so that onBackPressed() knows which sub-screen is current.
        targetScreen = destination;
    }

    @Override
    protected void draw(Canvas2 canvas) {
        //background
        canvas.drawRect(0, ScaleHelper.toPixels(96), ScaleHelper.toPixels(1000), ScaleHelper.toPixels(600), 0xFFECECEC);
        slider.draw(canvas);

        // The red header bar is painted after the slider so that it stays above any slider
        // content. The sub-screen and the update timer are painted last, on top of both.
        canvas.drawRect(0, 0, ScaleHelper.toPixels(1000), ScaleHelper.toPixels(96), 0xFFBF1E2E);
        screenManager.draw(canvas);
        updateTimer.draw(canvas);
    }

    @Override
    public void onResult(boolean success, boolean available, int result) {
        if (success) {
            if (available) {
                if (result != 0) {
                    context.getSettings().putLong(PrefKey.LAST_FREE_GOLDEN_TICKET_TIME, 0);
                    crossButton.setCount(1);
                    showNotice(context.context.getString(R.string.tapsell_ticket_successful), 3000L);
                    hideFreeTicket();
                } else {
                    showNotice(context.context.getString(R.string.tapsell_watch_incomplete), 3000L);
                }
            } else {
                showNotice(context.context.getString(R.string.tapsell_not_available), 3000L);
                hideFreeTicket();
            }
        } else {
            showNotice(context.context.getString(R.string.error_connection_server), 3000L);
        }
    }

    @Override
    protected void releaseResources() {
        try {
            if (gifStream != null)
                gifStream.close();
            if (TicketImages.bannerImage != null)
                TicketImages.bannerImage.recycle();
            if (TicketImages.bannerOverlay != null)
                TicketImages.bannerOverlay.recycle();
        } catch (IOException e) {
            Log.e(TAG, "Exception in closing the gif loading stream", e);
        }
    }

    @Override
    public ir.bratevan.android.kafshdoozak.screen.Screen getScreenType() {
        return ir.bratevan.android.kafshdoozak.screen.Screen.EVENT;
    }


    @Override
    public void onBackPressed() {
        if (targetScreen == backScreen) {
            LanpgScreen screen = new LanpgScreen(context);
            context.registerScreen(screen);
            context.context.setLifecycle(screen);
        } else if (targetScreen == ticketScreen){
            pushScreen(backScreen);
        }
    }

    @Override
    protected void onLoad() {
        ScreenHolder.setInstance(this);
        showCoinContainer();
        CacheKey cacheKey = context.itemDao.getArtwork(EventElement.LOADING_GIF.getLabel());
        CacheKey newEventTag = context.itemDao.getArtwork(EventElement.NEW_EVENT_TAG.getLabel());
        CacheKey packDirectorGuide = context.itemDao.getArtwork(EventElement.PACK_DIRECTOR_GUIDE.getLabel());
        try {
            gifStream = context.context.getStorage().openInput(cacheKey);
            TicketImages.bannerImage = BitmapDecoder.decodeScaled(newEventTag, context.context);
            TicketImages.bannerOverlay = BitmapDecoder.decodeScaled(packDirectorGuide, context.context);
            TicketImages.bannerMovie = Movie.decodeStream(gifStream);
        } catch (Exception e) {
            Log.e(TAG, "Io Exception in decoding loading gif", e);
        }
    }
}
