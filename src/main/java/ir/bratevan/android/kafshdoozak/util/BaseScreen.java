/*
 * Abstract base for game screens driven by the renderer's lifecycle. resume registers touch
 * listeners and loads every image in imageLoaders, while stop and release recycle them and unload
 * the update timer. render draws the subclass content first and then the overlays. The notice
 * sprites, the network indicator and the notice container are static, so all screens share them,
 * and showing either notice recycles both existing ones. requestData shows the network indicator,
 * starts an ImageSync and routes its results through handleResult, which shows error notices and
 * hides the indicator.
 */
package ir.bratevan.android.kafshdoozak.util;

import android.graphics.Paint;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.screen.Screen;
import ir.bratevan.android.kafshdoozak.screens.coin.CoinScreen;
import ir.bratevan.android.kafshdoozak.util.animation.AnimatedText;
import ir.bratevan.android.kafshdoozak.util.network.ImageSync;
import ir.bratevan.android.kafshdoozak.util.network.ResultCode;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozak.util.sprite.LoadingScreen;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Lifecycle;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.engine.input.ItemContainer;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.core.TouchListener;
import ir.bratevan.frameroid.core.callback.Callback;
import ir.bratevan.frameroid.core.layout.Dimens;
import ir.bratevan.frameroid.sprite.BitmapSprite;
import ir.bratevan.frameroid.sprite.Loadable;
import ir.bratevan.frameroid.sprite.ScrollableContainer;
import ir.bratevan.frameroid.sprite.SlideMessage;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseScreen implements Lifecycle {

    private static final String logTag = BaseScreen.class.getName();
    public final AppSession context;
    public final LoadingScreen updateTimer;
    /**
     * Static, so a notice shown by one screen is still drawn by whichever screen renders next,
     * until it is replaced or recycled.
     */
    private static SlideMessage notifyImage;
    private static SlideMessage altNotifyImage;
    private static BitmapSprite internetImage;
    /**
     * Created once by the first screen constructed, then shared by all screens as the single touch
     * target for the current notice.
     */
    private static ScrollableContainer<ItemContainer> notifyList;
    /**
     * Added as touch listeners in resume and removed in unloadImages.
     */
    protected List<TouchListener> drawables;
    /**
     * Loaded in resume and recycled in unloadImages, so entries must survive a recycle and reload
     * cycle.
     */
    protected List<Loadable> imageLoaders;
    private BaseScreen parentScreen;
    private AnimatedText coinContainer;
    private final long defaultDuration;
    /**
     * Set on the first UNAUTHORIZED result so that later ones do not show the login-expired notice
     * again; nothing in this class clears it.
     */
    private boolean unauthorized;

    public BaseScreen(AppSession context) {
        // Used by both notice methods when they are given a null duration.
        this.defaultDuration = 1000000L;
        this.unauthorized = false;
        this.context = context;
        this.drawables = new ArrayList<>();
        this.imageLoaders = new ArrayList<>();
        // Loaded at the end of resume and unloaded in both stop and release.
        this.updateTimer = new LoadingScreen(context, 10);
        // Only the first screen registers the container here; every screen registers it again in
        // resume.
        if (notifyList == null) {
            notifyList = new ScrollableContainer<>();
            context.context.getSettings().addTouchListener(notifyList);
        }
    }

    /**
     * Any status other than SUCCESS hides the network indicator, and visible only decides whether
     * a notice is shown. SUCCESS changes nothing, so the indicator stays until the end callback
     * hides it.
     */
    private void handleResult(TaskResult taskResult, boolean visible) {
        switch (taskResult.getStatus()) {
            case SUCCESS:
                break;
            case NOT_FOUND:
            case ERROR:
            case NOT_VERIFIED_USER:
            case DUPLICATED_ENTITY:
                if (visible) {
                    showNotice(context.context.getApplicationContext().getString(R.string.error_server), 1000L);
                }
                hideInternetNotice();
                break;
            case NETWORK_ERROR:
                if (visible) {
                    showNotice(context.context.getApplicationContext().getString(R.string.error_connection), 1000L);
                }
                hideInternetNotice();
                break;
            case UNAUTHORIZED:
                // With two UNAUTHORIZED results in a row, the first shows the notice and the
                // second only clears the user again.
                if (visible && !unauthorized) {
                    showNotice(context.context.getApplicationContext().getString(R.string.login_expired), 1000L);
                }
                context.clearUser();
                unauthorized = true;
                hideInternetNotice();
                break;
            default:
                if (visible) {
                    showNotice(context.context.getApplicationContext().getString(R.string.error_server), 1000L);
                }
                hideInternetNotice();
                break;
        }
    }

    @Override
    public void update(float elapsed) {
    }

    public void showMessage( final int resId) {
        showNotice(context.context.getString(resId), 3000L);
    }

    /**
     * The coin total is held as the animation's time. This sets the range from the value currently
     * shown to value, so 120 to 150 animates the count upward. It does nothing until
     * showCoinContainer has created the container.
     */
    public void animateCoins(long value) {
        if (coinContainer != null) {
            coinContainer.getAnimation().setRange(getCoinContainer().getAnimation().getCurrentTime(), value);
            coinContainer.startAnimation();
        }
    }

    public void setParent(BaseScreen parrent) {
        this.parentScreen = parrent;
    }

    protected abstract void draw(Canvas2 canvas);

    /**
     * Both static notices are recycled first, so at most one notice exists. The container is
     * cleared, so only the new notice takes touches. The title paint is copied so the shared paint
     * keeps its size and colour.
     */
    public void showNotice(final String msg, final Long duration) {
        final Paint paint = context.fileStore.getTitlePaint();
        final Paint textPaint = new Paint(paint);
        textPaint.setTextSize(ScaleHelper.toPixels(20.0F));
        textPaint.setColor(0xFFBF1E2E);
        if (notifyImage != null) {
            notifyImage.recycle();
            notifyImage = null;
        }
        if (altNotifyImage != null) {
            altNotifyImage.recycle();
            altNotifyImage = null;
        }
        notifyImage = new SlideMessage(context.itemDao.getArtwork("notify_error"), msg, textPaint);
        notifyList.getItems().clear();
        notifyList.add(notifyImage);
        notifyImage.setVisible(true);


        // A load failure is only logged, and the notice is still made visible and timed.
        try {
            notifyImage.load(context.context);
        } catch (Exception e) {
            Log.e(logTag, "error in notify init image", e);
        }

        if (duration == null) {
            notifyImage.setDuration(defaultDuration);
            notifyImage.setVisible(true);
        } else {
            notifyImage.setDuration(duration);
            notifyImage.setVisible(true);
        }
        // Restarts the countdown, so the new duration is counted from this call.
        notifyImage.resetTimer();
    }

    /**
     * success runs after handleResult on the first result, and send runs after handleResult on the
     * final result. A progress result with SUCCESS shows a download notice when visible is true.
     * Unlike handleResult, the end callback also hides the indicator on SUCCESS.
     */
    public void requestData(final boolean visible, final Callback<TaskResult> success, final Callback<TaskResult> send) {
        ImageSync sync = new ImageSync();
        final Callback<TaskResult> callback = new Callback<TaskResult>() {
            @Override
            public void accept(TaskResult taskResult) {
                handleResult(taskResult, visible);
                success.accept(taskResult);
            }
        };

        final Callback<TaskResult> imageSyncSuccessCallback = new Callback<TaskResult>() {
            @Override
            public void accept(TaskResult taskResult) {
                handleResult(taskResult, visible);
            }
        };

        final Callback<TaskResult> imageSyncProgressCallback = new Callback<TaskResult>() {
            @Override
            public void accept(TaskResult taskResult) {
                if (taskResult.getStatus() == ResultCode.SUCCESS && visible) {
                    showNotice(context.context.getApplicationContext().getString(R.string.download_msg), 2000L);
                }
            }
        };

        final Callback<TaskResult> endCallback = new Callback<TaskResult>() {
            @Override
            public void accept(TaskResult taskResult) {
                handleResult(taskResult, visible);
                hideInternetNotice();
                send.accept(taskResult);
            }
        };
        // Must run before startSync so the indicator exists before any callback can hide it.
        showInternetNotice();
        sync.startSync(context, callback, imageSyncSuccessCallback, imageSyncProgressCallback, endCallback);
    }

    protected abstract void releaseResources();

    public void showSecondaryMessage( final int resId) {
        showSecondaryNotice(context.context.getString(resId), 3000L);
    }

    /**
     * Unlike showNotice, this notice is also added to imageLoaders, so it is reloaded on resume
     * and recycled on stop. The notice it replaces is removed from that list here, so the list
     * does not grow with each call.
     */
    public void showSecondaryNotice(final String msg, final Long duration) {
        final Paint paint = context.fileStore.getTitlePaint();
        final Paint textPaint = new Paint(paint);
        textPaint.setTextSize(ScaleHelper.toPixels(20.0F));
        textPaint.setColor(0xFFBF1E2E);
        if (altNotifyImage != null) {
            imageLoaders.remove(altNotifyImage);
            altNotifyImage.recycle();
            altNotifyImage = null;
        }
        if (notifyImage != null) {
            notifyImage.recycle();
            notifyImage = null;
        }
        altNotifyImage = new SlideMessage(context.itemDao.getArtwork("notify_error"), msg, textPaint);
        imageLoaders.add(altNotifyImage);
        notifyList.getItems().clear();
        notifyList.add(altNotifyImage);
        altNotifyImage.setVisible(true);
        // A load failure is only logged, and the notice is still shown.
        try {
            altNotifyImage.load(context.context);
        } catch (Exception e) {
            Log.e(logTag, "error in notify init image", e);
        }

        if (duration == null) {
            altNotifyImage.setDuration(defaultDuration);
            altNotifyImage.setVisible(true);
        } else {
            altNotifyImage.setDuration(duration);
            altNotifyImage.setVisible(true);
        }
        // Restarts the countdown from this call.
        altNotifyImage.resetTimer();
    }

    public abstract Screen getScreenType();

    /**
     * Listeners are registered before images load, and onLoad runs only after every loadable has
     * been tried, so subclasses can rely on the images there. A failing loadable is logged and
     * does not stop the others.
     */
    @Override
    public void resume() {
        Log.i(logTag, getScreenType() + " -> On resume");
        final Renderer renderer = context.context;
        // The shared notice container is registered again here because unloadImages removes only
        // the listeners in drawables.
        if (notifyList != null) {
            context.context.getSettings().addTouchListener(notifyList);
        }
        for (TouchListener continuable : drawables) {
            renderer.getSettings().addTouchListener(continuable);
        }
        for (Loadable loadable : imageLoaders) {
            try {
                loadable.load(renderer);
            } catch (Exception e) {
                Log.i(logTag, getScreenType() + "-> could not load image", e);
            }
        }
        onLoad();
        this.updateTimer.load();
    }

    protected abstract void onLoad();

    /**
     * Same steps as stop, so a screen can be released whether or not it was stopped first.
     */
    @Override
    public void release() {
        unloadImages();
        releaseResources();
        this.updateTimer.unload();
    }

    @Override
    public void stop() {
        Log.i(logTag, getScreenType() + " -> OnPause");
        unloadImages();
        releaseResources();
        this.updateTimer.unload();
    }

    /**
     * Any existing indicator is recycled before the new sprite replaces it, so repeated calls do
     * not leak bitmaps. It is placed 10 scaled units from the top-left corner.
     */
    public void showInternetNotice() {
        if (internetImage != null) {
            hideInternetNotice();
        }
        internetImage = new BitmapSprite(context.itemDao.getArtwork("internet_connection"));
        try {
            internetImage.load(context.context);
        } catch (Exception e) {
            Log.e(logTag, "error in internet_connection init image", e);
        }

        final float x = ScaleHelper.toPixels(10.0F);
        final float y = ScaleHelper.toPixels(10.0F);
        internetImage.setPosition(x, y);
        internetImage.setVisible(true);
    }

    public void hideInternetNotice() {
        if (internetImage != null) {
            // The recycled check avoids recycling the same sprite twice when the indicator was
            // already recycled elsewhere.
            if (!internetImage.isRecycled()) {
                internetImage.recycle();
            }
            internetImage = null;
        }
    }

    /**
     * The subclass draws first and the overlays are painted over it, with the network indicator
     * last so it stays on top. The recycled checks skip sprites that were freed but still
     * referenced.
     */
    @Override
    public void render() {
        draw(context.context.getCanvas());
        if (notifyImage != null && !notifyImage.isRecycled()) {
            notifyImage.draw(context.context.getCanvas());
        }
        if (altNotifyImage != null && !altNotifyImage.isRecycled()) {
            altNotifyImage.draw(context.context.getCanvas());
        }
        if (internetImage != null && !internetImage.isRecycled()) {
            internetImage.draw(context.context.getCanvas());
        }
    }

    /**
     * The shared notice container stays registered, and the notices are not recycled here unless
     * they are in imageLoaders.
     */
    protected void unloadImages() {
        final Renderer renderer = context.context;
        for (TouchListener continuable : drawables) {
            renderer.getSettings().removeTouchListener(continuable);
        }
        for (Loadable loadable : imageLoaders) {
            loadable.recycle();
        }
    }

    /**
     * The container is created only once but reloaded on every call. Its animation time is then
     * set to the user's earned coins, so it shows the current total without animating.
     */
    protected void showCoinContainer() {
        if (this.coinContainer == null) {
            Paint paint = new Paint(context.fileStore.getTitlePaint());
            coinContainer = new AnimatedText(context.itemDao.getArtwork("coin_container"), paint);
        }
        try {
            coinContainer.load(context.context);
        } catch (Exception e) {
            Log.e(logTag, e.getMessage());
        }
        coinContainer.setPosition(Dimens.baseWidth, Dimens.baseHeight);
        coinContainer.getAnimation().setCurrentTime(context.getUserInfo().getCoinsEarned());
    }

    /**
     * showCoinContainer must have run first, because coinContainer is null until then. The object
     * is kept, so a later showCoinContainer reloads it.
     */
    protected void hideCoinContainer() {
        coinContainer.recycle();
    }

    public Renderer getApp() {
        return this.context.context;
    }

    public BaseScreen getParent() {
        return this.parentScreen;
    }

    public AnimatedText getCoinContainer() {
        return this.coinContainer;
    }

    /**
     * Reuses the coin screen from the registry if one exists, otherwise creates a new one. It then
     * records this screen as the coin screen's parent before making it the renderer's lifecycle.
     */
    public void openCoinScreen() {
        BaseScreen baseScreen = context.registry.get(Screen.COIN);
        if (baseScreen == null) {
            baseScreen = new CoinScreen(this.context);
        }
        baseScreen.setParent(this);
        context.context.setLifecycle(baseScreen);
    }
}
