/*
 * Drives the avatar flow from end to end in Robolectric. A local provider answers media store
 * calls, the gallery's camera button fires an image-capture intent, and the test writes a green
 * 800x600 PNG where that intent asked, then feeds the result back. The crop activity the app
 * starts next is run for real, and its result code is handed back the same way. The activity stays
 * paused across both hand-offs, as if the camera had the foreground. Finally the test checks the
 * saved avatar's width, the removal of the raw photo, the camera-used preference and a green pixel
 * on the redrawn gallery.
 */
package ir.bratevan.android.kafshdoozak.screens.gallery;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import ir.bratevan.android.kafshdoozak.AppDriver;
import ir.bratevan.android.kafshdoozak.LauncherActivity;
import ir.bratevan.android.kafshdoozak.camera.CropImage;
import ir.bratevan.android.kafshdoozak.screens.showcase.ShowCaseScreen;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefsStore;

import static ir.bratevan.android.kafshdoozak.AppDriver.runFrames;
import static ir.bratevan.android.kafshdoozak.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The child's photo: taken with the camera from the gallery, cropped by the crop activity, shown in the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1000dp-h600dp-land-mdpi")
public class AvatarPhotoTest {

    /** The device's media store, asked to scan the file the camera will write: it gives the file's own address. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle found = new Bundle();
            found.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return found;
        }

        /**
         * Returning true reports the provider as started; it keeps no state to set up.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * query, getType, insert, delete and update answer with null or zero, so only call gives
         * this test's flow anything back.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void aPhotoFromTheCameraIsCroppedAndBecomesTheAvatar() throws Exception {
        // Registered before the app starts, so content-resolver calls to MediaStore.AUTHORITY in
        // this test reach MediaScanner rather than the framework's media provider.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        LauncherActivity activity = AppDriver.startAtMainMenu();
        tap(activity, 505, 425);
        // The wait for the showcase is not asserted; the gallery check below fails if any step
        // before it went wrong.
        runFrames(5, () -> activity.getLifecycle() instanceof ShowCaseScreen);
        tap(activity, 660, 40);
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof GalleryScreen));

        // The gallery's camera button must start the capture with request code 1, and the crop
        // that follows uses code 2, so the screen can tell the two results apart.
        tap(activity, 880, 115);
        // Takes the intent the activity started for a result off Robolectric's queue; nothing is
        // really launched, so the test plays the camera itself.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(1, camera.requestCode);
        // the camera app: the activity goes to the back, the photo (green, 800x600) lands where it was asked to
        AppDriver.controller().pause();
        // EXTRA_OUTPUT carries the file Uri the app chose, and the photo is written exactly there,
        // because the result below carries no data.
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        new Canvas(picture).drawColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The data is null, so the app has to find the photo through the file it named, not
        // through the result intent.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(2, crop.requestCode);
        // setup() runs the crop activity through create, start and resume; whatever result code it
        // has set by then is forwarded, not a fixed RESULT_OK.
        Activity cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), null);
        // Resuming only after both results mirrors the app coming back from the external
        // activities.
        AppDriver.controller().resume();

        File avatar = new File(Environment.getExternalStorageDirectory(), "acmestudio/kafshdoozak2/avatar/avatar.pngg");
        // The 800-wide capture must come back 600 wide, the photo's height, after cropping.
        assertEquals(600, BitmapFactory.decodeFile(avatar.getPath()).getWidth());
        // The raw capture is deleted once the avatar is saved.
        assertFalse(photo.exists());
        assertTrue(new PrefsStore(activity).getBoolean(PrefKey.CAMERA_USED, false));
        // the gallery shows it
        runFrames(1, () -> false);
        View screen = activity.getWindow().getDecorView();
        // Draws the whole decor view into an offscreen bitmap so a pixel can be read; at mdpi the
        // 1000dp-wide layout is 1000 pixels, so screen coordinates equal dp.
        Bitmap shown = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shown));
        // (930, 120) lies next to the camera button tapped at (880, 115); green there means the
        // new picture is on screen.
        assertEquals(Color.GREEN, shown.getPixel(930, 120));
    }
}
