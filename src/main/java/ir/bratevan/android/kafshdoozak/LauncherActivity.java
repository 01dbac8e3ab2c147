/*
 * Starts the app on top of the framework base class. initApp builds the shared AppSession, runs
 * the bundled database script, prepares cache folders and .nomedia markers, registers screens and
 * restores the saved user. The session is the state that every later callback reads: its settings,
 * sound flag, media player and sync store. Activity results are routed by request code: 1 opens
 * the cropper, 2 finishes the cropped avatar file, 3 goes to the sync store and 36 passes reward
 * extras to ScreenHolder. Pause and resume stop and restart the music and click sounds, and start
 * and stop are reported to Google Analytics.
 */
package ir.bratevan.android.kafshdoozak;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import co.ronash.pushe.Pushe;

import com.google.android.gms.analytics.GoogleAnalytics;

import ir.bratevan.android.kafshdoozak.camera.CropImage;
import ir.bratevan.android.kafshdoozak.screen.Screen;
import ir.bratevan.android.kafshdoozak.screens.auth.AuthScreen;
import ir.bratevan.android.kafshdoozak.screens.lanpg.LanpgScreen;
import ir.bratevan.android.kafshdoozak.screens.splash.SplashScreen;
import ir.bratevan.android.kafshdoozak.storage.DatabaseHelper;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.analytic.AnalyticHelper;
import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.TrackerType;
import ir.bratevan.android.kafshdoozak.util.cache.CacheHelper;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozak.util.screen.ResultCallback;
import ir.bratevan.android.kafshdoozak.util.screen.ScreenHolder;
import ir.bratevan.android.kafshdoozak.util.user.User;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.app.FrameroidApp;
import ir.bratevan.frameroid.base.path.PathProvider;
import ir.bratevan.frameroid.render.Lifecycle;
import ir.bratevan.frameroid.storage.StorageLocation;
import ir.bratevan.frameroid.core.ImageRequest;
import ir.bratevan.frameroid.core.sound.SoundManager;
import ir.tapsell.tapselldevelopersdk.developer.TapsellDeveloperInfo;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;

public class LauncherActivity extends FrameroidApp {

    /**
     * Full class name, used as the tag for every log line here.
     */
    private static final String TAG = LauncherActivity.class.getName();
    /**
     * Click-sound manager, fetched in onResume and released in onPause.
     */
    SoundManager sound;
    /**
     * Set in initApp; the later overrides reach settings, the sound flag, the media player and the
     * sync store through it.
     */
    private AppSession app;

    // Puts a .nomedia file into the folder and, recursively, into all its subfolders
    private void addNoMedia(String address) {
        // Both the folder and its marker are resolved by the storage layer from a relative address
        // under external file storage; with address "" the marker is ".nomedia".
        String path = app.context.getStorage().getFileName(new ImageRequest(address,
                StorageLocation.EXT_FILE, true));
        String nomedia = app.context.getStorage().getFileName(
                new ImageRequest(address + ".nomedia",
                        StorageLocation.EXT_FILE, true));
        File folder = new File(path);
        File noFile = new File(nomedia);
        if (folder.isDirectory()) {
            // An existing marker is left alone; a failed create is only logged, and the walk into
            // subfolders still goes on.
            if (!noFile.exists()) {
                try {
                    if (!noFile.createNewFile()) {
                        Log.e(TAG, "cannot create nomedia file on address : " + nomedia);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Error in creating nomedia file");
                }
            }
        }

        // listFiles gives null for a non-directory or on an I/O error, which the guard below
        // covers.
        File[] contents = folder.listFiles();

        if (folder.isDirectory() && contents != null && contents.length > 0) {
            for (File file : contents) {
                if (file.isDirectory()) {
                    // The trailing slash makes the ".nomedia" appended in the recursive call land
                    // inside the child, e.g. from "" the child "avatar" becomes "/avatar/" with
                    // marker "/avatar/.nomedia".
                    this.addNoMedia(address + "/" + file.getName() + "/");
                }
            }
        }
    }

    /**
     * Opens the crop activity on the temp avatar image with a 600x600 output; its result comes
     * back as request code 2 in onActivityResult.
     */
    private void openCropper() {
        Intent intent = new Intent(this,
                CropImage.class);

        // This is the same temp file that case 2 later renames to the avatar or deletes.
        ImageRequest Im = new ImageRequest(
                "/acmestudio/kafshdoozak2/avatar//temp.pngg",
                StorageLocation.EXT_FILE, false);

        String newp = app.context.getStorage().getFileName(Im);

        File pic = new File(newp);


        intent.putExtra("image-path", (pic).getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 0);
        intent.putExtra("aspectY", 0);
        intent.putExtra("circleCrop", "true");
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 600);

        startActivityForResult(intent, 2);
    }

    @Override
    public void initApp() {
        // The session must be built first, since every step below and the other overrides read it.
        this.app = new AppSession(this);
        // The bundled database script runs once for each app version
        String runed = app.getSettings().getString(PrefKey.RUN_SCRIPT, "");
        boolean hasError = false;
        if (!runed.equals(app.getVersionName())) {
            Scanner scanner = new Scanner(getResources()
                    .openRawResource(R.raw.script));
            DatabaseHelper dbHelper = new DatabaseHelper();
            // Each line of the raw resource runs as one query; a nonzero result marks failure, but
            // the remaining lines still run.
            while (scanner.hasNextLine()) {
                if (dbHelper.executeQuery(app.database, scanner.nextLine()) != 0)
                    hasError = true;
            }
            scanner.close();
            // The version is saved only when every line returned 0, so a failed run repeats on the
            // next start.
            if (!hasError) {
                app.getSettings().putString(PrefKey.RUN_SCRIPT,
                        app.getVersionName());
            }
        }

        // Runs after the script, so the reload reads the tables as the script left them.
        app.itemDao.reload();
        CacheHelper.createCacheDirs();
        CacheHelper.clearExpired();
        // An empty address starts the .nomedia walk at the storage root.
        addNoMedia("");

        LanpgScreen Lanpg = new LanpgScreen(app);
        app.registerScreen(Lanpg);

        AuthScreen auth = new AuthScreen(app);
        app.registerScreen(auth);

        User u = app.getUserInfo();
        // A session user counts only with both email and server key; otherwise the copy loaded
        // from file is adopted, and only if it has both.
        if (u == null || TextUtils.isEmpty(u.getEmail()) || TextUtils.isEmpty(u.getServerKey())) {
            User user = app.loadUserFromFile();
            if (!TextUtils.isEmpty(user.getEmail()) && !TextUtils.isEmpty(user.getServerKey())) {
                app.setUserInfo(user);
            }
        }
    }

    @Override
    public PathProvider createPathProvider() {
        // Gives the framework a provider whose root folder is fixed.
        return new RootPathProvider(this);
    }

    @Override
    public Lifecycle createSplashScreen() {
        SplashScreen splashScreen = new SplashScreen(this.app);
        // Kept in the session registry under Screen.SPLASH before being handed to the framework.
        this.app.registry.put(Screen.SPLASH, splashScreen);
        return splashScreen;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 comes from openCropper; the other codes come from activities started elsewhere.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // On OK the cropper opens and sound stays off until case 2 returns; on cancel
                    // the flag is turned back on so onResume can restart music.
                    openCropper();
                } else if (resultCode == RESULT_CANCELED) {
                    app.soundEnabled = true;
                }
                break;

            case 2:
                // Happens only once, on the first crop result of any kind: the flag is stored and
                // one capture event is tracked.
                if (!app.getSettings().getBoolean(PrefKey.CAMERA_USED,
                        false)) {
                    app.getSettings().putBoolean(PrefKey.CAMERA_USED,
                            true);
                    app.trackEvent(ScreenLabel.GALLERY,
                            EventLabel.CAPTURE_IMAGE, null, 0L);
                }

                File path;
                // On OK the temp image becomes the avatar file under the external storage root; on
                // any other result the temp file is deleted.
                if (resultCode == RESULT_OK) {
                    path = Environment.getExternalStorageDirectory();
                    File prePicDest = new File(path, "/acmestudio/kafshdoozak2/avatar//temp.pngg");
                    File picDest = new File(path, "/acmestudio/kafshdoozak2/avatar//avatar.pngg");
                    prePicDest.renameTo(picDest);
                } else {
                    path = Environment.getExternalStorageDirectory();
                    File temp = new File(path, "/acmestudio/kafshdoozak2/avatar//temp.pngg");
                    if (temp != null) {
                        temp.delete();
                    }
                }
                // Music is allowed again whatever the crop outcome.
                app.soundEnabled = true;
                break;

            case 3:
                app.getSyncStore().onActivityResult2(requestCode, resultCode, data);
                break;

            case 36:
                if (data != null) {
                    // Forwarded only when all three extras are present; otherwise the result is
                    // dropped without a log.
                    if (data.hasExtra("TAPSELL_DIRECT_CONNECTED_RESPONSE") && data.hasExtra("TAPSELL_DIRECT_AVAILABLE_RESPONSE")
                            && data.hasExtra("TAPSELL_DIRECT_AWARD_RESPONSE")) {

                        boolean connected = data.getBooleanExtra("TAPSELL_DIRECT_CONNECTED_RESPONSE", false);
                        boolean directAdAvailable = data.getBooleanExtra("TAPSELL_DIRECT_AVAILABLE_RESPONSE", false);
                        int awardValue = data.getIntExtra("TAPSELL_DIRECT_AWARD_RESPONSE", -1);
                        if (ScreenHolder.getInstance() != null) {
                            ScreenHolder.getInstance().onResult(connected, directAdAvailable, awardValue);
                        } else {
                            Log.e(TAG, "The " + ResultCallback.class.getName()
                                    + " is null");
                        }
                    }
                }
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the screen lifecycle decides what back does instead of the
        // activity finishing.
        getLifecycle().onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TapsellDeveloperInfo.getInstance().setDeveloperKey("YOUR_TAPSELL_DEVELOPER_KEY",
                this);
        // The cast needs the Application class to implement AnalyticHelper, or it throws
        // ClassCastException.
        AnalyticHelper analyticHelper = (AnalyticHelper) getApplication();
        analyticHelper.getTracker(TrackerType.APP_TRACKER);
        // Set up here and torn down in onDestroy.
        app.getSyncStore().startSetup();
        Pushe.initialize(this, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // A failure during teardown is logged, not rethrown.
            app.getSyncStore().destroy();
        } catch (Exception e) {
            Log.e(TAG, "Fatal exception in on destroy method", e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // Paused, released and set to null so that onResume creates a new player.
            if (app.mediaPlayer != null) {
                app.mediaPlayer.pause();
                app.mediaPlayer.release();
                app.mediaPlayer = null;
            }
            // Click sounds are released on every pause and loaded again on resume.
            sound.release();
        } catch (Exception e) {
            Log.e(TAG, "Problem in playing sound", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            sound = SoundManager.getInstance();
            // Sound files are loaded only while CLICK_SOUND is on, which is the default.
            if (app.getSettings().getBoolean(PrefKey.CLICK_SOUND, true)) {
                sound.init(app.context.getAssets());
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot open sound file", e);
        }

        // This local hides the sound field for the rest of the method.
        boolean sound = app.getSettings().getBoolean(PrefKey.BACKGROUND_MUSIC, true);

        // Music needs both the session flag and BACKGROUND_MUSIC (default on); an existing player
        // is kept, so repeated resumes never stack players.
        if (app.soundEnabled && sound) {
            try {
                if (app.mediaPlayer == null) {
                    app.mediaPlayer = MediaPlayer.create(this, R.raw.back_music);
                    app.mediaPlayer.setLooping(true);
                    app.mediaPlayer.start();
                }
            } catch (Exception e) {
                Log.e(TAG, "Problem in playing sound", e);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start and stop are reported in pairs so Google Analytics can time the activity.
        GoogleAnalytics gA = GoogleAnalytics.getInstance(this);
        gA.reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics gA = GoogleAnalytics.getInstance(this);
        gA.reportActivityStop(this);
    }

    static class RootPathProvider implements PathProvider {
        final LauncherActivity activity;

        RootPathProvider(LauncherActivity activity) {
            this.activity = activity;
        }

        @Override
        public String getPath() {
            // The same root folder is returned whatever activity is held.
            return "/acmestudio/kafshdoozak2/";
        }
    }
}
