/*
 * Drives the export flow for one animation. The user picks a quality and the ticket countdown is
 * checked. The project file and its frames are then zipped and uploaded for conversion, and
 * progress shows until the video can be shared. Five state screens, built from one shared elements
 * map, are swapped through a ScreenNavigator that update and draw delegate to.
 * ExportButtonListener and ExportTicketListener call back into package-visible fields and methods.
 * The cancelled flag links cancelExport and handleError so that failures reported after a cancel
 * are ignored, and the free-ticket time in settings is written on cancel, on error and on a
 * granted ticket.
 */
package ir.bratevan.android.kafshdoozak.screens.export;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.screen.Screen;
import ir.bratevan.android.kafshdoozak.screens.gallery.GalleryScreen;
import ir.bratevan.android.kafshdoozak.screens.showcase.DragMode;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.BaseScreen;
import ir.bratevan.android.kafshdoozak.util.ConvertServers;
import ir.bratevan.android.kafshdoozak.util.analytic.ActionLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.DurationFormatter;
import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.android.kafshdoozak.util.animation2.AnimationData;
import ir.bratevan.android.kafshdoozak.util.network.CoinRequester;
import ir.bratevan.android.kafshdoozak.util.network.convert.ConvertQueryStarter;
import ir.bratevan.android.kafshdoozak.util.network.download.DownloadTask;
import ir.bratevan.android.kafshdoozak.util.network.upload.CartoonInfo;
import ir.bratevan.android.kafshdoozak.util.network.upload.CartoonUploader;
import ir.bratevan.android.kafshdoozak.util.network.upload.UploadPriority;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozak.util.screen.CtaChecker;
import ir.bratevan.android.kafshdoozak.util.screen.ResultCallback;
import ir.bratevan.android.kafshdoozak.util.screen.ScreenHolder;
import ir.bratevan.android.kafshdoozak.util.screen.ScreenNavigator;
import ir.bratevan.android.kafshdoozak.util.sprite.LoadingScreen;
import ir.bratevan.android.kafshdoozak.util.sprite.WidgetFactory;
import ir.bratevan.android.kafshdoozak.util.TextLabel;
import ir.bratevan.android.kafshdoozak.util.zip.ZipUtil;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.core.ImageRequest;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.core.layout.Dimens;
import ir.bratevan.frameroid.engine.input.Activatable;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.storage.StorageLocation;
import ir.bratevan.frameroid.sprite.BitmapSprite;
import ir.bratevan.frameroid.sprite.DashedBorder;
import ir.bratevan.frameroid.sprite.DashedBorderBuilder;
import ir.bratevan.frameroid.sprite.ScrollableContainer;
import ir.bratevan.frameroid.sprite.Widget;
import ir.tapsell.tapselldevelopersdk.developer.DeveloperCtaInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static ir.bratevan.android.kafshdoozak.screens.export.ExportElement.*;

/**
 * Implements ResultCallback so that onResult can grant a ticket when a watched result with a
 * nonzero zone id arrives.
 */
public class ExportScreen extends BaseScreen implements ResultCallback {
    static final String TAG = ExportScreen.class.getName();
    private BitmapSprite backgroundButton;
    BitmapSprite backButton;
    BitmapSprite qualityButton;
    BitmapSprite ticketButton;
    private BitmapSprite ticketWindowButton;
    BitmapSprite cancelButton;
    BitmapSprite shareButton;
    BitmapSprite yesButton;
    BitmapSprite noButton;
    BitmapSprite freeTicketButton;
    BitmapSprite purchaseButton;

    private Paint titlePaint;
    private Paint valuePaint;
    private Paint smallPaint;

    /**
     * Counts down to the next free ticket. Its isExpired result gates both requestExport and the
     * free ticket button.
     */
    TicketCountdownView ticketCounter;

    /**
     * Rows for the three export steps. cancelExport unchecks all of them.
     */
    TextLabel uploadCheckbox;
    TextLabel convertCheckbox;
    TextLabel downloadCheckbox;

    /**
     * Dashed overlay, hidden when built. A tap on it is handled like the back key.
     */
    DashedBorder overlay;

    /**
     * The five export states. The navigator shows one at a time, and onBackPressed chooses its
     * behaviour by comparing the current state against these fields.
     */
    ir.bratevan.android.kafshdoozak.util.screen.Screen mainState;
    ir.bratevan.android.kafshdoozak.util.screen.Screen counterState;
    ir.bratevan.android.kafshdoozak.util.screen.Screen progressState;
    ir.bratevan.android.kafshdoozak.util.screen.Screen shareState;
    ir.bratevan.android.kafshdoozak.util.screen.Screen cancelState;
    ScreenNavigator navigator;

    /**
     * Maps each element kind to its widget and is handed to every state screen. updateFreeTicket
     * adds or removes the FREE_TICKET entry at run time.
     */
    private Map<ExportElement, Widget> elements;
    LoadingScreen progressBar;

    /**
     * Upload, conversion query and download tasks for the current export. cancelExport skips any
     * that are still null.
     */
    private CartoonUploader exportTask;
    ConvertQueryStarter uploadTask;
    DownloadTask exportWorker;

    AnimationData project;
    String filePath;
    /**
     * Set when conversion starts. cancelExport measures the reported incomplete duration from it.
     */
    long convertStartTime;
    /**
     * Time this screen was built. saveFreeTicketTime adds the time since then to elapsedMillis.
     */
    private long startTime;
    long elapsedMillis;
    /**
     * Free-ticket time read from settings at construction. handleError writes it back, so an error
     * restores the value stored before the export.
     */
    private long lastFreeTicketTime;
    /**
     * Becomes true in cancelExport, so later errors from the aborted tasks are neither reported
     * nor navigated on.
     */
    private boolean cancelled;
    UploadPriority quality;
    boolean shared;
    boolean freeTicketEnabled;
    private String waitingText;

    /**
     * Export metadata, set by the second constructor or built lazily by getExportSettings.
     */
    private CartoonInfo exportSettings;

    /**
     * Order matters here. onInitialize must build the paints before the countdown view and text
     * labels take them. Every widget must be registered in elements before the state screens are
     * built from that map. The navigator must exist before any listener can call setScreen.
     */
    public ExportScreen(final AppSession session, AnimationData project, long elapsedTicketTime, boolean freeTicketEnabled) {
        super(session);
        this.freeTicketEnabled = freeTicketEnabled;
        elapsedMillis = elapsedTicketTime;
        elements = new HashMap<>();

        onInitialize(session);

        String uploadText = session.context.getString(R.string.upload_cartoon);
        String downloadText = session.context.getString(R.string.download_cartoon);
        String convertText = session.context.getString(R.string.convert_cartoon);
        waitingText = session.context.getString(R.string.waiting_ticket);

        this.project = project;

        //<editor-fold defaultstate="collapsed" desc="Load Buttons">
        backgroundButton = WidgetFactory.createButton(ExportButton.BACKGROUND.getLabel(), false, false, imageLoaders, session);
        backButton = WidgetFactory.createButton(ExportButton.BACK.getLabel(), true, true, imageLoaders, session);
        qualityButton = WidgetFactory.createButton(ExportButton.HIGH_QUALITY.getLabel(), true, true, imageLoaders, session);
        ticketButton = WidgetFactory.createButton(ExportButton.TICKET.getLabel(), true, true, imageLoaders, session);
        ticketWindowButton = WidgetFactory.createButton(ExportButton.TICKET_WINDOW.getLabel(), false, false, imageLoaders, session);
        cancelButton = WidgetFactory.createButton(ExportButton.CANCEL.getLabel(), true, true, imageLoaders, session);
        shareButton = WidgetFactory.createButton(ExportButton.SHARE.getLabel(), true, true, imageLoaders, session);
        yesButton = WidgetFactory.createButton(ExportButton.YES.getLabel(), true, true, imageLoaders, session);
        noButton = WidgetFactory.createButton(ExportButton.NO.getLabel(), true, true, imageLoaders, session);
        freeTicketButton = WidgetFactory.createButton(ExportButton.FREE_TICKET.getLabel(), true, true, imageLoaders, session);
        purchaseButton = WidgetFactory.createButton(ExportButton.PURCHASE_TICKET.getLabel(), true, true, imageLoaders, session);
        //</editor-fold>

        progressBar = new LoadingScreen(session, 30);
        progressBar.setVisible(false);
        progressBar.setDimColor(0, 255, 255, 255);
        progressBar.update(ScaleHelper.toPixels(228));
        // Segment duration scales with the cartoon length. Under 30000 it is fixed at 2000. For
        // 45000 it is 45000*2/30 = 3000, and for 90000 it is (long)(90000*1.7/30) = 5100. Both
        // bounds are exclusive, so exactly 30000 or 60000 (or 0) take the last branch.
        long cartoonDuration = project.getTotalTime();
        if (isDurationBetween(0, 30000))
            progressBar.setSegmentDuration(2000);
        else if (isDurationBetween(30000, 60000))
            progressBar.setSegmentDuration(cartoonDuration * 2 / 30);
        else
            progressBar.setSegmentDuration((long) (cartoonDuration * 1.7 / 30));

        // Defaults to 0 when no time has been stored yet.
        lastFreeTicketTime = session.getSettings().getLong(PrefKey.LAST_FREE_SILVER_TICKET_TIME, 0L);
        // Receives both the stored free-ticket time and the elapsed ticket time given to the
        // constructor, plus the paints built in onInitialize.
        ticketCounter = new TicketCountdownView(session.itemDao.getArtwork(ExportButton.CROSS.getLabel()), 1, 86400000L, lastFreeTicketTime, titlePaint, smallPaint, elapsedTicketTime);
        uploadCheckbox = new TextLabel(session.itemDao, uploadText, valuePaint, ScaleHelper.toPixels(634), ScaleHelper.toPixels(303));
        convertCheckbox = new TextLabel(session.itemDao, convertText, valuePaint, ScaleHelper.toPixels(634), ScaleHelper.toPixels(345));
        downloadCheckbox = new TextLabel(session.itemDao, downloadText, valuePaint, ScaleHelper.toPixels(634), ScaleHelper.toPixels(385));
        overlay = new DashedBorderBuilder().setVisible(false).setScale(1000, 600).build();

        showCoinContainer();

        // These widgets get their images through imageLoaders, like the buttons created above.
        imageLoaders.add(ticketCounter);
        imageLoaders.add(uploadCheckbox);
        imageLoaders.add(convertCheckbox);
        imageLoaders.add(downloadCheckbox);
        imageLoaders.add(getCoinContainer());

        //<editor-fold defaultstate="collapsed" desc="Register Elements">
        ScrollableContainer container = new ScrollableContainer();
        // The background and the three checkboxes go only into the elements map. Every other
        // widget is also added to the container that carries the click listener.
        registerElement(backgroundButton, BACKGROUND, null);
        registerElement(uploadCheckbox, CHECKBOX_UPLOAD, null);
        registerElement(convertCheckbox, CHECKBOX_CONVERT, null);
        registerElement(downloadCheckbox, CHECKBOX_DOWNLOAD, null);
        registerElement(backButton, BACK, container);
        registerElement(purchaseButton, PURCHASE_TICKET, container);
        registerElement(getCoinContainer(), COIN_CONTAINER, container);
        registerElement(overlay, DUMMY_CANCELER, container);
        registerElement(qualityButton, HIGH_QUALITY, container);
        registerElement(ticketButton, TICKET, container);
        registerElement(ticketCounter, CROSS, container);
        registerElement(ticketWindowButton, TICKET_WINDOW, container);
        registerElement(cancelButton, CANCEL, container);
        registerElement(shareButton, SHARE, container);
        registerElement(yesButton, YES, container);
        registerElement(noButton, NO, container);
        registerElement(freeTicketButton, FREE_TICKET, container);
        //</editor-fold>

        updateFreeTicket(ticketCounter.isExpired() && freeTicketEnabled);

        mainState = new QualityScreen(elements);
        counterState = new PurchaseTicketScreen(elements, ticketCounter);
        progressState = new ConvertProgressScreen(elements, session, progressBar);
        shareState = new ConvertFinishScreen(elements, session);
        cancelState = new CancelConvertScreen(elements);

        navigator = new ScreenNavigator();
        navigator.setScreen(mainState);

        // One listener serves every widget in the container. Ticket expiry is reported separately
        // to ExportTicketListener.
        container.addListener(new ExportButtonListener(this));
        ticketCounter.setListener(new ExportTicketListener(this));

        drawables.add(container);

        session.trackAppView(ActionLabel.EXPORT);
        startTime = System.currentTimeMillis();
    }

    /**
     * Same as the main constructor, but with preset export metadata. It is assigned after the
     * chained call, so getExportSettings returns it instead of building one.
     */
    public ExportScreen(AppSession session, AnimationData project, CartoonInfo exportSettings, long tikcetCounter, boolean freeTicketEnabled) {
        this(session, project, tikcetCounter, freeTicketEnabled);
        this.exportSettings = exportSettings;
    }

    /**
     * Works on copies of the body paint, so the paint returned by the file store is not modified.
     * It builds a white, left-aligned title paint of size 60, a small paint of size 30 derived
     * from it, and a white, right-aligned value paint of size 30.
     */
    private void onInitialize(AppSession session) {

        titlePaint = session.fileStore.getBodyPaint();

        titlePaint = new TextPaint(titlePaint);
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextSize(ScaleHelper.toPixels(60));
        titlePaint.setTextAlign(Paint.Align.LEFT);
        smallPaint = new Paint(titlePaint);
        smallPaint.setTextSize(ScaleHelper.toPixels(30));
        valuePaint = session.fileStore.getBodyPaint();
        valuePaint = new TextPaint(valuePaint);
        valuePaint.setColor(Color.WHITE);
        valuePaint.setTextAlign(Paint.Align.RIGHT);
        valuePaint.setTextSize(ScaleHelper.toPixels(30));
    }

    /**
     * Only GALLERY is handled: a new gallery screen is registered and made the active lifecycle.
     * Any other value does nothing.
     */
    void navigateTo(Screen localScreen) {
        switch (localScreen) {
            case GALLERY:
                GalleryScreen galleryScreen = new GalleryScreen(context, DragMode.NONE);
                context.registerScreen(galleryScreen);
                context.context.setLifecycle(galleryScreen);
                break;
            default:
                break;
        }
    }

    /**
     * Ignored once the export is cancelled. Otherwise it writes back the free-ticket time read at
     * construction and resets the countdown to one ticket. It then leaves for the gallery, stops
     * the progress bar and records both a quality-labelled error and the error's own label.
     */
    void handleError(ExportError error) {
        if (!cancelled) {
            context.getSettings().putLong(PrefKey.LAST_FREE_SILVER_TICKET_TIME, lastFreeTicketTime);
            ticketCounter.setCount(1);
            navigateTo(Screen.GALLERY);
            progressBar.finish();

            this.context.trackEvent(ScreenLabel.EXPORT, quality == UploadPriority.HIGH ? EventLabel.HIGH_QUALITY : EventLabel.LOW_QUALITY, "Error", 0);
            this.context.trackEvent(ScreenLabel.INCOMPLETE_EXPORT, EventLabel.ERROR, error.getLabel(), 0);
        }
    }

    /**
     * Builds the upload archive and starts the upload. The zip gets a random UUID name in the
     * external cartoon cache folder, and the same id goes to the uploader and to UploadCallback so
     * that later steps refer to one job.
     */
    private void startConvert(final UploadPriority priority) {
        quality = priority;
        Log.i(TAG, "Animation Started Convert with length of " + project.getTotalTime());

        convertStartTime = System.currentTimeMillis();

        String convertUrl = ConvertServers.pickConvertUrl();

        String id = UUID.randomUUID().toString();
        String zipName = id.concat(".zip");

        final ImageRequest request = new ImageRequest("cache/cartoonsZip/" + zipName, StorageLocation.EXT_FILE, true);
        try {
            // The project file comes first, then frames 0, 1, 2 and so on until the first missing
            // one. With frames 0 to 2 on disk, frame 3 ends the loop and the zip holds four files.
            List<String> paths = new ArrayList<>();
            paths.add(context.context.getStorage().getFileName(project.getKafFile()));
            int frameNumber = 0;
            // Collect frame files until the first missing one
            while (true) {
                String path = context.context.getStorage().getFileName(project.getFrame(frameNumber));
                if (!new File(path).exists())
                    break;
                paths.add(path);
                frameNumber++;
            }

            ZipUtil.zip(paths, context.context.getStorage().getFileName(request));

            exportTask = new CartoonUploader();
            // UploadCallback polls the same mirror for this id, then downloads the video.
            exportTask.upload(false, context.context.getStorage().getFileName(request), convertUrl, id, project.getVersion(), priority,
                    getExportSettings(), new UploadCallback(ExportScreen.this, request, id, convertUrl, priority));
        } catch (Throwable t) {
            // Any failure while zipping or setting up the upload shows a notice, goes through
            // handleError and then deletes the zip file.
            showNotice(context.context.getString(R.string.convert_error), 3000L);

            handleError(ExportError.OTHER);

            context.context.getStorage().delete(request);
        }
    }

    /**
     * Every element is recorded in the map, and the widget is also added to the screen only when a
     * non-null screen is given.
     */
    private void registerElement(Widget widget, ExportElement elementType, Activatable<Widget> screen) {
        elements.put(elementType, widget);
        if (screen != null)
            screen.add(widget);
    }

    /**
     * Showing puts the button back in elements and makes it visible. Hiding makes it invisible and
     * removes its entry if one is present, so repeated calls leave the same result.
     */
    void updateFreeTicket(boolean show) {
        freeTicketButton.setVisible(false);
        if (show) {
            elements.put(FREE_TICKET, freeTicketButton);
            freeTicketButton.setVisible(true);
        } else {
            freeTicketButton.setVisible(false);
            if (elements.containsValue(freeTicketButton))
                elements.remove(FREE_TICKET);
        }
    }

    /**
     * An export starts only while the countdown has not expired. In that case the state switches
     * to progress, the bar starts, the wake lock is enabled and conversion begins. Otherwise the
     * waiting notice shows and the counter state opens with the chosen quality kept.
     */
    void requestExport(final UploadPriority priority) {
        if (!ticketCounter.isExpired()) {
            cancelled = false;
            navigator.setScreen(progressState);
            progressBar.begin();
            context.context.getWakeLock().setEnabled(true);
            startConvert(priority);
        } else {
            showSecondaryNotice(waitingText, 3000L);
            selectQuality(priority);
        }
    }

    /**
     * Stores the quality, which is null when called from the ticket button, and shows the counter
     * state.
     */
    final void selectQuality(UploadPriority priority) {
        quality = priority;
        navigator.setScreen(counterState);
    }

    /**
     * Starts the update timer and asks for coins to be consumed. TicketPurchaseCallback receives
     * the outcome.
     */
    final void scheduleExit() {
        updateTimer.begin();
        CoinRequester coinRequester = new CoinRequester();
        coinRequester.consumeCoin(Dimens.scaleUp(4L), new TicketPurchaseCallback(this));
    }

    /**
     * Restarts the countdown and stores an elapsed time, not a clock value. For example,
     * elapsedMillis of 20000 plus 5000 ms since construction stores 25000.
     */
    final void saveFreeTicketTime() {
        ticketCounter.restart();
        long current = System.currentTimeMillis();
        long nextTime = current - startTime + elapsedMillis;
        context.getSettings().putLong(PrefKey.LAST_FREE_SILVER_TICKET_TIME, nextTime);
    }

    /**
     * Stops whichever tasks exist and clears the step checkmarks. It records the cancel twice:
     * once with the quality, and once with the time since conversion started and the project's
     * total time divided by 1000. It sets cancelled before saving the ticket time, so late errors
     * are ignored.
     */
    final void cancelExport() {
        if (exportTask != null)
            exportTask.cancel(true);
        if (uploadTask != null)
            uploadTask.cancel(true);
        if (exportWorker != null)
            exportWorker.cancel();
        uploadCheckbox.setChecked(false);
        downloadCheckbox.setChecked(false);
        convertCheckbox.setChecked(false);

        this.context.trackEvent(ScreenLabel.EXPORT, quality == UploadPriority.HIGH ? EventLabel.HIGH_QUALITY : EventLabel.LOW_QUALITY, "Cancel", 0);

        long duration = System.currentTimeMillis() - convertStartTime;
        this.context.trackEvent(ScreenLabel.INCOMPLETE_EXPORT, EventLabel.CANCEL, DurationFormatter.formatDuration(duration), project.getTotalTime() / 1000);

        progressBar.finish();
        cancelled = true;
        saveFreeTicketTime();
    }

    /**
     * The update timer advances after the current state on each frame.
     */
    @Override
    public void update(float delta) {
        super.update(delta);
        navigator.update();
        updateTimer.update();
    }

    /**
     * The update timer is drawn after the current state, so it appears on top of it.
     */
    @Override
    protected void draw(Canvas2 canvas) {
        navigator.draw(canvas);
        updateTimer.draw(canvas);
    }

    /**
     * Only an available, watched result with a nonzero zone id grants a ticket: the stored time is
     * cleared, the countdown gets one ticket and the free button hides. A watched result with zone
     * 0 only shows a notice. An unwatched result also hides the button, and an unavailable one
     * shows a connection error.
     */
    @Override
    public void onResult(boolean availableInCountry, boolean watched, int zoneId) {
        if (availableInCountry) {
            if (watched) {
                if (zoneId != 0) {
                    context.getSettings().putLong(PrefKey.LAST_FREE_SILVER_TICKET_TIME, 0L);
                    ticketCounter.setCount(1);
                    showNotice(context.context.getString(R.string.tapsell_ticket_successful), 3000L);
                    updateFreeTicket(false);
                } else {
                    showNotice(context.context.getString(R.string.tapsell_watch_incomplete), 3000L);
                }
            } else {
                showNotice(context.context.getString(R.string.tapsell_not_available), 3000L);
                updateFreeTicket(false);
            }
        } else {
            showNotice(context.context.getString(R.string.error_connection_server), 3000L);
        }
    }

    public boolean isDurationBetween(long start, long end) {
        return project.getTotalTime() > start &&  project.getTotalTime() < end;
    }

    /**
     * The share event is recorded once, on release, and only if the share button was tapped.
     */
    @Override
    protected void releaseResources() {
        progressBar.unload();
        if (shared) {
            context.trackEvent(ScreenLabel.SHARE, EventLabel.EXPORT_SHARE, null, 0L);
        }
    }

    @Override
    public Screen getScreenType() {
        return Screen.EXPORT;
    }

    /**
     * Back depends on the current state. From quality it returns to the parent screen and clears
     * it, or goes to the gallery if there is no parent. From progress it asks for cancel
     * confirmation. From share it records a no and starts the call-to-action check. Anywhere else
     * it goes to the navigator's previous screen.
     */
    @Override
    public void onBackPressed() {
        ir.bratevan.android.kafshdoozak.util.screen.Screen local_screen = navigator.getCurrentScreen();
        if (local_screen == mainState) {
            if (getParent() != null) {
                context.context.setLifecycle(getParent());
                setParent((BaseScreen) null);
            } else
                navigateTo(Screen.GALLERY);
        } else if (local_screen == progressState) {
            navigator.setScreen(cancelState);
        } else if (local_screen == shareState) {
            context.trackEvent(ScreenLabel.SHARE, EventLabel.NO, ActionLabel.EXPORT.getLabel(), 0L);
            updateTimer.begin();

            CtaChecker ctaChecker = new CtaChecker();
            ctaChecker.checkCta(new ExportTimedCallback(this));
        } else
            navigator.setScreen(navigator.getPreviousScreen());
    }

    /**
     * Built once and cached. A user name that is null, empty or 40 or more characters long is
     * replaced by the empty-name string. The cartoon takes the project's name and starts
     * unverified.
     */
    public CartoonInfo getExportSettings() {
        if (exportSettings == null) {
            String userName = AppSession.getInstance().getUserInfo().getName();
            if (userName == null || userName.length() >= 40 || userName.length() <= 0)
                userName = AppSession.getInstance().context.getString(R.string.user_export_empty_name);
            exportSettings = new CartoonInfo();
            exportSettings.setUserName(userName);
            exportSettings.setName(project.getName());
            exportSettings.setVerified(false);
        }
        return exportSettings;
    }
    /**
     * Runs on each load: it loads the progress bar, registers this screen in ScreenHolder and
     * shows the coin container again.
     */
    @Override
    protected void onLoad() {
        progressBar.load();
        ScreenHolder.setInstance(this);
        showCoinContainer();
    }
}
