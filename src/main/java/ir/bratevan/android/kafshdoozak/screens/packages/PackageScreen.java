/*
 * Shows one pack's details: a chest card, the pack's sticker page in a vertically scrolled area,
 * and a download or retrieve button depending on whether the pack is accessible. init builds the
 * sprites and containers and registers PackageClickListener, onLoad loads the images with a
 * fallback when the sticker page is missing, and update moves the card and sticker by the Y of a
 * dashed border that serves as the scroll offset. Purchase results come back through
 * handlePurchaseResult, which swaps the buttons, adds the count to the user's coins and reloads
 * data through requestData, while updatePack re-enables the pack's stored actors, scenes and
 * resources. The purchased flag carries a fresh purchase over to the choice made in onBackPressed.
 */
package ir.bratevan.android.kafshdoozak.screens.packages;

import android.graphics.Bitmap;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.entity.Actor;
import ir.bratevan.android.kafshdoozak.entity.ArtworkCache;
import ir.bratevan.android.kafshdoozak.entity.CachedPackUtil;
import ir.bratevan.android.kafshdoozak.entity.Pack;
import ir.bratevan.android.kafshdoozak.entity.PackResource;
import ir.bratevan.android.kafshdoozak.entity.Scene;
import ir.bratevan.android.kafshdoozak.screen.Screen;
import ir.bratevan.android.kafshdoozak.screens.chest.ChestBitmaps;
import ir.bratevan.android.kafshdoozak.screens.chest.ChestCard;
import ir.bratevan.android.kafshdoozak.screens.chest.ChestScreen;
import ir.bratevan.android.kafshdoozak.screens.notify.NotifyScreen;
import ir.bratevan.android.kafshdoozak.screens.notify.NotifyScreenType;
import ir.bratevan.android.kafshdoozak.storage.ActorTable;
import ir.bratevan.android.kafshdoozak.storage.PackTable;
import ir.bratevan.android.kafshdoozak.storage.PackUtilTable;
import ir.bratevan.android.kafshdoozak.storage.SceneTable;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.BaseScreen;
import ir.bratevan.android.kafshdoozak.util.analytic.ActionLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.android.kafshdoozak.util.cache.CacheHelper;
import ir.bratevan.android.kafshdoozak.util.model.data.CountDuplicateNotEnough;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.engine.input.ItemContainer;
import ir.bratevan.frameroid.bitmap.BitmapDecoder;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.core.callback.Callback;
import ir.bratevan.frameroid.core.layout.Dimens;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Lifecycle;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.sprite.BitmapSprite;
import ir.bratevan.frameroid.sprite.DashedBorder;
import ir.bratevan.frameroid.sprite.ImageSprite;
import ir.bratevan.frameroid.sprite.ScrollableContainer;
import ir.bratevan.frameroid.storage.StorageLocation;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class PackageScreen extends BaseScreen {
    /**
     * The pack shown; PackageClickListener reads its name and tags to choose a purchase path.
     */
    final Pack pack;

    ChestCard chestCard;
    private ChestBitmaps chestBitmaps;
    BitmapSprite stickerSprite;

    private BitmapSprite backgroundSprite;

    BitmapSprite backButton;
    BitmapSprite downloadButton;
    BitmapSprite retrieveButton;
    private ScrollableContainer<ItemContainer> itemContainer;
    private ScrollableContainer<DashedBorder> borderContainer;
    DashedBorder dashedBorder;

    /**
     * Base sticker position; update adds the scroll offset to stickerY every frame, while the
     * fallback image in draw uses its own fixed coordinates.
     */
    static final float stickerY = ScaleHelper.toPixels(250);
    static final float stickerX = ScaleHelper.toPixels(50);
    /**
     * Base card Y; init first places the card at toPixels(-100), and the first update moves it to
     * this value plus the scroll offset.
     */
    private static final float chestCardY = ScaleHelper.toPixels(-110);

    /**
     * Lowest allowed scroll offset; it stays -1 until onLoad measures the sticker, so before that
     * the content can move up by at most one pixel.
     */
    float maxStickerY = -1;

    /**
     * The pack step of the content sync needs no follow-up; the end of the sync stops the timer
     * and, after a purchase, animates the spent coins (ResultCallback).
     */
    private Callback<TaskResult> dataCallback = new NoOpCallback(this);
    private Callback<TaskResult> errorCallback = new ResultCallback(this);

    private boolean purchased;

    Renderer renderer;
    AppSession appSession;
    private ArtworkCache itemDao;

    private Bitmap loadingBitmap = null;

    /**
     * Set only after a new, non-duplicate purchase, as the scaled count minus the coins earned
     * before addCoins runs.
     */
    long remainingTime;

    static final String TAG = PackageScreen.class.getName();
    /**
     * Set when the real sticker page fails to load; draw then paints loadingBitmap under the
     * default sticker, and releaseResources clears it.
     */
    boolean stickerLoadFailed = false;

    public PackageScreen(AppSession appSession, final Pack pack){
        super(appSession);
        this.renderer = appSession.context;
        this.appSession = appSession;
        this.itemDao = appSession.itemDao;
        this.pack = pack;
        this.init();
    }

    /**
     * Looks the image's artwork up in the session cache and wraps it in an ImageSprite for the
     * tappable buttons or a plain BitmapSprite otherwise; the visible argument only sets touch
     * feedback, not visibility. Every sprite made here is added to imageLoaders, including the
     * temporary ones onLoad creates just to read their source.
     */
    private BitmapSprite createSprite(PackageImage image, boolean visible, boolean isImageSprite) {
        CacheKey key = appSession.itemDao.getArtwork(image.getKey());

        BitmapSprite s;
        if (!isImageSprite)
            s = new BitmapSprite(key);
        else
            s = new ImageSprite(key);
        s.setFeedbackEnabled(visible);
        this.imageLoaders.add(s);
        return s;
    }

    /**
     * Receives every PackBuyer result from PackageClickListener; each status other than SUCCESS
     * stops the timer, and SUCCESS stops it only when coins are short, otherwise leaving it to the
     * data sync.
     */
    void handlePurchaseResult(TaskResult result) {
        switch (result.getStatus()) {
            case SUCCESS:
                CountDuplicateNotEnough line = (CountDuplicateNotEnough) result.getUser();
                // The result carries a count, a duplicate flag and a not-enough flag; the count is
                // scaled down before any use.
                long countScaled = Dimens.scaleDown(line.getCount());
                if (!line.getNotEnough()) {
                    // The pack becomes enabled and accessible in memory and download is swapped
                    // for retrieve, the same layout init picks for accessible packs.
                    pack.setEnabled(true);
                    pack.setAccessible(true);
                    downloadButton.setVisible(false);
                    retrieveButton.setVisible(true);
                    /**send analytics**/
                    if(!line.getDuplicate()) {
                        // Only a new, non-duplicate purchase records remainingTime, logs the
                        // download, sets purchased and adds the count to the user's coins; e.g. a
                        // scaled count of 30 with 100 coins earned gives remainingTime -70.
                        remainingTime = countScaled - this.appSession.getUserInfo().getCoinsEarned();
                        appSession.trackEvent(ScreenLabel.PACK_DETAILS,
                                EventLabel.DOWNLOAD,
                                chestCard.getChestData().getName(),
                                0L);

                        // onBackPressed reads this flag to decide whether an unverified user is sent to
                        // the signup invite.
                        this.purchased = true;
                        this.appSession.getUserInfo().addCoins(countScaled);
                    }
                    // Runs for duplicate and new purchases alike, with the timer still on from the
                    // listener.
                    requestData(true, dataCallback, errorCallback);
                } else {
                    // not enough coin, go to coin screen
                    updateTimer.finish();
                    showMessage(R.string.not_enough_coin);
                    // With too few coins the pack and buttons stay as they were, and the user goes
                    // straight to the coin screen after the message.
                    openCoinScreen();

                    /**send analytics**/
                    appSession.trackEvent(ScreenLabel.ENTER_COIN,
                            EventLabel.NOT_ENOUGH,
                            ActionLabel.PACK_DETAILS.getLabel(),
                            0L);

                    Log.e(TAG, "not enough coin to buy this package");
                }
                Log.i(TAG, "purchase is done successfully");
                break;
            case NOT_FOUND:
                updateTimer.finish();
                showNotice(appSession.context.getApplicationContext().getString(R.string.error_purchase), 1000L);
                break;
            // An already purchased pack only stops the timer, with no notice and no button change.
            case DUPLICATED_ENTITY:
                updateTimer.finish();
                Log.i(TAG, "this pack has already purchased");
                break;
            case NETWORK_ERROR:
                updateTimer.finish();
                showNotice(appSession.context.getApplicationContext().getString(R.string.error_server), 1000L);
                break;
            case ERROR:
                updateTimer.finish();
                showNotice(appSession.context.getApplicationContext().getString(R.string.error_server), 1000L);
                break;
            case UNAUTHORIZED:
                updateTimer.finish();
                showNotice(appSession.context.getApplicationContext().getString(R.string.login_expired), 1000L);
                // After the login_expired notice the stored user is cleared.
                appSession.clearUser();
                break;
        }
    }

    private void init(){
        chestBitmaps = new ChestBitmaps(appSession);

        chestCard = new ChestCard(pack, chestBitmaps, appSession);
        // Centres the card horizontally, treating ChestScreen.panelTop as the card's width.
        chestCard.setX((renderer.getGeometry().getWidth() - ChestScreen.panelTop) / 2F);
        chestCard.setY(ScaleHelper.toPixels(-100F));

        // The sticker is only created here; onLoad loads it and may replace it.
        stickerSprite = new BitmapSprite(pack.getStickerPage());
        stickerSprite.setPosition(stickerX, stickerY);

        backgroundSprite = createSprite(PackageImage.BACKGROUND, false, false);

        backButton = createSprite(PackageImage.BACK, true, true);
        downloadButton = createSprite(PackageImage.DOWNLOAD, true, true);
        retrieveButton = createSprite(PackageImage.RETRIEVE, true, true);

        showCoinContainer();

        // Download and retrieve share one position and init shows only one of them, so a tap
        // reaches just the visible button.
        itemContainer = new ScrollableContainer<>();
        itemContainer.add(downloadButton);
        itemContainer.add(retrieveButton);
        itemContainer.add(chestCard);
        itemContainer.add(getCoinContainer());
        itemContainer.add(backButton);

        // The chest card loads its own images along with the sprites from createSprite.
        imageLoaders.add(chestCard);

        backButton.setPosition(ScaleHelper.toPixels(12F), ScaleHelper.toPixels(508F));
        downloadButton.setPosition(ScaleHelper.toPixels(877F), ScaleHelper.toPixels(488F));
        retrieveButton.setPosition(ScaleHelper.toPixels(877F), ScaleHelper.toPixels(488F));

        // An accessible pack shows retrieve, any other shows download.
        downloadButton.setVisible(!this.pack.isAccessible() ? true : false);
        retrieveButton.setVisible(this.pack.isAccessible() ? true : false);

        itemContainer.addListener(new PackageClickListener(this));
        this.drawables.add(itemContainer);

        borderContainer = new ScrollableContainer<>();
        // A full-width border, toPixels(5000) tall, in its own scrollable container; its Y is what
        // the user drags, and update copies that offset into the card and sticker.
        dashedBorder = new DashedBorder(0, 0, renderer.getGeometry().getWidth(), ScaleHelper.toPixels(5000), true);
        borderContainer.add(dashedBorder);
        this.drawables.add(borderContainer);

        /**sending analytics**/
        appSession.trackAppView(ActionLabel.PACK_DETAILS);
    }

    /**
     * Acts only on accessible packs: marks every actor, scene and resource enabled, writes each
     * row back and logs any update returning -1, then enables and writes the pack row and starts a
     * data sync with the timer running. For an inaccessible pack it does nothing.
     */
    final void updatePack() {
        if (this.pack.isAccessible()) {
            Log.i(TAG, "update called");

            PackTable pt = new PackTable(appSession.database);
            ActorTable at = new ActorTable(pack);
            SceneTable st = new SceneTable(pack);
            PackUtilTable put = new PackUtilTable(pack);

            for (Actor a : this.pack.getActors()) {
                a.setEnabled(true);
                if (at.update(a, appSession.database) == -1)
                    Log.e(TAG, "error in deleting actor " + a.getName());
            }

            for (Scene s : this.pack.getScenes()) {
                s.setEnabled(true);
                if (st.update(s, appSession.database) == -1)
                    Log.e(TAG, "error in deleting actor " + s.getName());
            }

            for (PackResource pr : this.pack.getResources()) {
                pr.setEnabled(true);
                if (put.update(pr, appSession.database) == -1)
                    Log.e(TAG, "error in deleting actor " + pr.getName());
            }

            this.pack.setEnabled(true);
            pt.update(this.pack, appSession.database);

            updateTimer.begin();
            requestData(true, dataCallback, errorCallback);
        }
    }

    /**
     * After the base update, lets the border container handle input, pins the border to x 0,
     * clamps its Y to between maxStickerY and 0, and shifts the card and sticker by that Y.
     */
    @Override
    public void update(float delta) {
        super.update(delta);

        borderContainer.handleEvent(this.renderer.getSettings());
        dashedBorder.setX(0);

        // keep the scroll offset between the bottom limit and the top
        if (dashedBorder.getY() > 0)
            dashedBorder.setY(0);
        // Example: a drag to Y 40 is reset to 0, and with maxStickerY at -580 a drag to -700 is
        // held at -580.
        if (dashedBorder.getY() < maxStickerY)
            dashedBorder.setY(maxStickerY);

        chestCard.setY(chestCardY + dashedBorder.getY());

        stickerSprite.setY(stickerY + dashedBorder.getY());

        updateTimer.update();
        getCoinContainer().updateAnimation();
    }

    @Override
    protected void draw(Canvas2 canvas) {
        // Painting order: background, then the fallback loading image under the sticker, then
        // buttons and card, and the timer last so it covers the rest.
        backgroundSprite.draw(canvas);

        if (stickerLoadFailed && loadingBitmap != null)
            canvas.drawBitmap(loadingBitmap, ScaleHelper.toPixels(50), ScaleHelper.toPixels(178));
        stickerSprite.draw(canvas);

        itemContainer.draw(canvas);
        updateTimer.draw(canvas);
    }

    @Override
    protected void releaseResources() {
        // Frees the bitmaps produced in onLoad and resets the fallback flag so a later onLoad
        // decides again whether the sticker loaded.
        hideCoinContainer();

        if (chestBitmaps != null) {
            chestBitmaps.recycle();
        }

        if (loadingBitmap != null)
            loadingBitmap.recycle();
        loadingBitmap = null;
        stickerLoadFailed = false;

        if (stickerSprite != null)
            stickerSprite.recycle();
        // Reset so a later back does not treat the pack as newly bought.
        purchased = false;
    }

    @Override
    public Screen getScreenType() {
        return Screen.PACK_DETAILS;
    }

    @Override
    public void onBackPressed() {
        // Coming from the chest screen, a back without a purchase logs the pack name and returns
        // to the chest; after a purchase a verified user returns to the chest while an unverified
        // one gets the signup invite, and the event is logged without a pack name. From any other
        // parent the screen just returns to that parent.
        if (this.getParent() == appSession.registry.get(Screen.CHEST)) {
            if(!purchased) {
                appSession.trackEvent(ScreenLabel.PACK_DETAILS,
                        EventLabel.BACK,
                        chestCard.getChestData().getName(),
                        0L);
                Lifecycle lc = appSession.registry.get(Screen.CHEST);
                appSession.context.setLifecycle(lc);
            }
            else {
                if(appSession.getUserInfo().isVerified()) {
                    Lifecycle lc = appSession.registry.get(Screen.CHEST);
                    appSession.context.setLifecycle(lc);
                }
                else {
                    NotifyScreen nt = new NotifyScreen(appSession, NotifyScreenType.PURCHASED_INVITE_SIGNUP);
                    appSession.context.setLifecycle(nt);
                }
                appSession.trackEvent(ScreenLabel.PACK_DETAILS,
                        EventLabel.BACK,
                        null,
                        0L);
            }
        } else
            appSession.context.setLifecycle(this.getParent());
    }

    @Override
    protected void onLoad() {
        // Loads the chest images, then the sticker page; if the sticker fails, download is hidden,
        // a loading image and the default sticker stand in, and the real page is requested through
        // CacheHelper.prefetchMissing.
        showCoinContainer();

        try {
            chestBitmaps.loadImages(renderer);
            try {
                stickerSprite.load(renderer);
            } catch (Exception ex) {
                // sticker page not available yet: show the default sticker and fetch the real one
                stickerLoadFailed = true;
                downloadButton.setVisible(false);
                try {
                    // The temporary sprite only supplies the artwork source, though createSprite
                    // still adds it to imageLoaders.
                    loadingBitmap = BitmapDecoder.decodeScaled(createSprite(PackageImage.LOADING_FIX, false, false).getSource(), renderer);
                } catch (Exception e) {
                    Log.e(TAG, "error in loading 'loading' image", e);
                }
                stickerSprite = new BitmapSprite(createSprite(PackageImage.DEFAULT_STICKER, false, false).getSource());
                stickerSprite.load(renderer);
                stickerSprite.setPosition(stickerX, stickerY);
                // Applies the current scroll offset at once so the fallback sits where the
                // scrolled sticker would be.
                stickerSprite.setY(stickerY + dashedBorder.getY());

                maxStickerY = renderer.getGeometry().getHeight() - (stickerY + stickerSprite.getHeight()) - ScaleHelper.toPixels(50);

                // The first resource whose name ends in _sticker_page wins; if none does, a new
                // empty resource of the pack is used.
                PackResource sticker_page_res = new PackResource(pack);
                for (PackResource res : pack.getResources())
                    if (res.getName().endsWith("_sticker_page")) {
                        sticker_page_res = res;
                        break;
                    }
                // Describes the sticker page as a ready external-file entry at the resource's
                // revision, the single item handed to the prefetch.
                CachedPackUtil cpu = new CachedPackUtil();
                cpu.setStorageType(StorageLocation.EXT_FILE);
                cpu.setName(sticker_page_res.getName());
                cpu.setReady(true);
                cpu.setPack(pack);
                cpu.setRevision(sticker_page_res.getRevision());

                Set<CachedPackUtil> la = new HashSet<CachedPackUtil>();
                la.add(cpu);
                // Once fetched, BitmapCallback replaces the fallback sprite with the real page.
                CacheHelper.prefetchMissing(null, null, la, new BitmapCallback(this, cpu));
            }
            // Recomputed for whichever sprite ended up loaded; e.g. with a 720-pixel screen,
            // stickerY 250, a 1000-pixel sticker and toPixels(50) equal to 50, 720 - 1250 - 50
            // gives -580. For a short sticker the value is positive, and the two clamps in update
            // then leave Y at maxStickerY.
            maxStickerY = renderer.getGeometry().getHeight() - (stickerY + stickerSprite.getHeight()) - ScaleHelper.toPixels(50);

        } catch (Exception e) {
            // A failure here, including in the default sticker load, is only logged; whatever
            // loaded before it stays in place.
            Log.e(TAG, "Could not init PackDetailsScreen images", e);
        }
    }

}
