/*
 * Static helpers that take a tapped showcase cartoon from download to playback.
 * downloadAndUnzipCartoon starts the loading indicator, fetches the cartoon's zip through the
 * cache, unzips it into a shared folder and builds a NavAnimationPlayer from that data. If the
 * player's library lists external characters or backgrounds, these are prefetched first.
 * checkResourcesThenOpen then makes sure the view's liked flag is known, and showCartoonScreen
 * opens the player screen with the showcase as parent and records an analytics event. Each failure
 * path finishes the loading indicator and shows a notice instead.
 */
package ir.bratevan.android.kafshdoozak.screens.showcase;

import android.media.MediaPlayer;

import ir.bratevan.android.kafshdoozak.entity.ItemGroup;
import ir.bratevan.android.kafshdoozak.screen.Screen;
import ir.bratevan.android.kafshdoozak.screens.player.ShowcasePlayerScreen;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.BaseScreen;
import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.android.kafshdoozak.util.animation2.AnimationData;
import ir.bratevan.android.kafshdoozak.util.animation3.NavAnimationPlayer;
import ir.bratevan.android.kafshdoozak.util.cache.CacheHelper;
import ir.bratevan.android.kafshdoozak.util.cache.CacheType;
import ir.bratevan.android.kafshdoozak.util.cache.FileWrapper;
import ir.bratevan.android.kafshdoozak.util.model.data.Cartoon;
import ir.bratevan.android.kafshdoozak.util.model.data.LongPairFlag;
import ir.bratevan.android.kafshdoozak.util.network.CartoonRequester;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozak.util.sprite.LoadingScreen;
import ir.bratevan.android.kafshdoozak.util.zip.ZipUtil;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.storage.FileStorage;
import ir.bratevan.frameroid.storage.StorageLocation;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.core.ImageRequest;
import ir.bratevan.frameroid.core.callback.Callback;

import java.io.IOException;
import java.util.List;

public class CartoonLoader {

    private static final String TAG = CartoonLoader.class.getName();

    /**
     * The animation data is keyed by the cartoon's name inside the same folder that
     * unzipCartoonFile extracts into. The two folder strings must stay in step, or the player is
     * built from a folder that received no files.
     */
    public static AnimationData getCartoonUnzipFolder(ShowcaseView view) {
        return new AnimationData(view.getData().getInfo().getName(), "cache/cartoonsUnZip/");
    }

    /**
     * Assumes the result's user payload is an ItemGroup whose items are Cartoon objects. Any other
     * payload fails with a ClassCastException.
     */
    public static List<Cartoon> getCartoonList(TaskResult r) {
        ItemGroup items = (ItemGroup) r.getUser();
        return (List<Cartoon>) items.getItems();
    }

    /**
     * Music plays only when the session's sound flag and the background-music preference (default
     * true) are both on. The MediaPlayer is created once, set to loop, started and kept in the
     * session. Later calls only call start again when it is not playing, so a track that is
     * already running is never restarted.
     */
    public static void playBackgroundMusic() {
        final boolean settingEnabled = AppSession.getInstance().getSettings().getBoolean(PrefKey.BACKGROUND_MUSIC, true);

        if (AppSession.getInstance().soundEnabled && settingEnabled) {
            if (AppSession.getInstance().mediaPlayer == null) {
                AppSession.getInstance().mediaPlayer = MediaPlayer.create(AppSession.getInstance().context.getApplicationContext(), R.raw.back_music);
                AppSession.getInstance().mediaPlayer.setLooping(true);
                AppSession.getInstance().mediaPlayer.start();
            } else if (!AppSession.getInstance().mediaPlayer.isPlaying()) {
                AppSession.getInstance().mediaPlayer.start();
            }
        }
    }

    /**
     * The value sent is 1 when the calling screen is the showcase itself and 0 for any other
     * screen type. The label names the panel source: "TV " plus the event's name, "TV User", or
     * "TV " plus the selection's string form.
     */
    public static void sendShowcaseAnalytics(SnapShotSource panel, EventLabel eventLabel, BaseScreen baseScreen) {
        long showCaseFlag;
        final boolean showcaseScreen = baseScreen.getScreenType() == Screen.SHOW_CASE;
        if (showcaseScreen)
            showCaseFlag = 1;
        else
            showCaseFlag = 0;
        switch (panel.getSource()) {
            case EVENT:
                String eventName = panel.getEvent().getName();
                AppSession.getInstance().trackEvent(ScreenLabel.SHOWCASE, eventLabel, "TV " + eventName, showCaseFlag);
                break;
            case USER:
                AppSession.getInstance().trackEvent(ScreenLabel.SHOWCASE, eventLabel, "TV User", showCaseFlag);
                break;
            case SELECTION:
                String selectionName = panel.getSelection().toString();
                AppSession.getInstance().trackEvent(ScreenLabel.SHOWCASE, eventLabel, "TV " + selectionName, showCaseFlag);
                break;
        }
    }

    public static void downloadAndUnzipCartoon(final ShowcaseView view, final BaseScreen screen, final LoadingScreen loadingScreen,
                                               final boolean sound, final List<ShowcaseView> views, final SnapShotSource panel) {

        // The indicator is begun only when it is not already active, so a caller that started it
        // first does not begin it twice.
        if (!loadingScreen.isActive())
            loadingScreen.begin();

        // Everything below runs in the fetch callback. Each branch must finish the loading screen,
        // either here or inside checkResourcesThenOpen.
        CacheHelper.fetchFile(CacheType.CARTOON_ZIP, view.getData().getInfo().getCartoonUrl(), new Callback<TaskResult>() {
            @Override
            public void accept(TaskResult r) {

                switch (r.getStatus()) {
                    case SUCCESS:
                        FileWrapper file = (FileWrapper) r.getUser();
                        CacheKey key = file.getFile();

                        try {
                            // The zip is extracted into the shared unzip folder before the player
                            // is built from that folder's animation data.
                            unzipCartoonFile(key);
                            AnimationData data = getCartoonUnzipFolder(view);

                            final NavAnimationPlayer player = new NavAnimationPlayer(AppSession.getInstance(), data);

                            // When both external lists are empty the prefetch is skipped and the
                            // flow goes straight to the liked-state check.
                            if (player.getLibrary().getExternalCharacters().size() > 0 || player.getLibrary().getExternalBackgrounds().size() > 0) {

                                CacheHelper.prefetchMissing(player.getLibrary().getExternalCharacters(), player.getLibrary().getExternalBackgrounds(), null, new Callback<TaskResult>() {
                                    @Override
                                    public void accept(TaskResult r) {
                                        switch (r.getStatus()) {

                                            case SUCCESS:
                                                checkResourcesThenOpen(player, screen, view, sound, views, panel, loadingScreen);
                                                break;

                                            default:
                                                loadingScreen.finish();
                                                // A prefetch failure shows the notice for 4000 ms,
                                                // while zip download and unzip failures use 3000 ms.
                                                screen.showNotice(AppSession.getInstance().context.getString(R.string.download_cartoon_resources), 4000L);
                                                break;
                                        }
                                    }
                                });
                            } else {
                                checkResourcesThenOpen(player, screen, view, sound, views, panel, loadingScreen);
                            }

                        } catch (IOException e) {
                            // An unzip IOException is handled like a failed download: loading
                            // stops, the resources notice appears, and no player is built.
                            loadingScreen.finish();
                            screen.showNotice(AppSession.getInstance().context.getString(R.string.download_cartoon_resources), 3000L);
                        }

                        break;

                    default:
                        loadingScreen.finish();
                        screen.showNotice(AppSession.getInstance().context.getString(R.string.download_cartoon_resources), 3000L);
                        break;
                }
            }
        });
    }

    /**
     * Both paths are resolved through the app storage at the external-files location. The zip's
     * cache path is the source and the fixed unzip folder is the destination, so every cartoon is
     * extracted into the same folder.
     */
    public static void unzipCartoonFile(CacheKey key) throws IOException {
        FileStorage storage = AppSession.getInstance().context.getStorage();
        String dest = storage.getFileName(new ImageRequest("cache/cartoonsUnZip/", StorageLocation.EXT_FILE, true));
        ZipUtil.unzip(storage.getFileName(new ImageRequest(key.getPath(), StorageLocation.EXT_FILE, true)), dest);
    }

    /**
     * The player screen is set as the lifecycle before the analytics event is sent. The event's
     * flag comes from the parent's screen type through sendShowcaseAnalytics.
     */
    static void showCartoonScreen(NavAnimationPlayer player, BaseScreen parent, ShowcaseView view, boolean sound, List<ShowcaseView> views, SnapShotSource panel) {
        BaseScreen newScreen = new ShowcasePlayerScreen(AppSession.getInstance(), player, view, sound, views, panel);
        newScreen.setParent(parent);
        AppSession.getInstance().context.setLifecycle(newScreen);

        sendShowcaseAnalytics(panel, EventLabel.CLICK_CARTOON, parent);
    }

    static void checkResourcesThenOpen(final NavAnimationPlayer player, final BaseScreen parent, final ShowcaseView view,
                                       final boolean sound, final List<ShowcaseView> views, final SnapShotSource panel, final LoadingScreen loadingScreen) {

        // A null selected flag means the liked state is unknown, and it triggers a server request.
        // A non-null flag skips the request and opens the cartoon at once.
        if (view.getData().getSelected() == null) {
            new CartoonRequester().isLikedByUser(AppSession.getInstance(), view.getData().getInfo().getId(), new Callback<TaskResult>() {
                @Override
                public void accept(TaskResult r) {

                    // The loading screen is finished first, whatever the result status.
                    loadingScreen.finish();

                    switch (r.getStatus()) {

                        case SUCCESS:
                            LongPairFlag flag = (LongPairFlag) r.getUser();
                            // A null flag in the response counts as not liked.
                            view.getData().setSelected(flag.getFlag() != null && flag.getFlag());
                            showCartoonScreen(player, parent, view, sound, views, panel);

                            break;

                        default:
                            // On failure the view is marked as not liked and the cartoon still
                            // opens, so a failed like lookup never blocks playback.
                            view.getData().setSelected(false);
                            showCartoonScreen(player, parent, view, sound, views, panel);
                            break;
                    }
                }
            });
        } else {
            loadingScreen.finish();
            showCartoonScreen(player, parent, view, sound, views, panel);
        }
    }

}
