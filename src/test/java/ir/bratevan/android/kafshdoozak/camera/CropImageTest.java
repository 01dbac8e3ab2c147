/*
 * Launches the CropImage activity directly with the extras of a circular 600x600 crop, then checks
 * the result it sets and what it leaves in the file. In one case a two-colour photo is written,
 * and the file must be replaced by a 600x600 centre crop with RESULT_OK. In the other the path
 * points at a missing file, and RESULT_CANCELED is expected. In both cases the activity must
 * finish during create alone.
 */
package ir.bratevan.android.kafshdoozak.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds the activity and runs only create, so the assertions depend on CropImage setting its
     * result and finishing inside onCreate, with no resume or user input.
     */
    private Activity crop(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImage.class);
        // The extras LauncherActivity.openCropper sends.
        intent.putExtra("image-path", path);
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 0);
        intent.putExtra("aspectY", 0);
        intent.putExtra("circleCrop", "true");
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 600);
        return Robolectric.buildActivity(CropImage.class, intent).create().get();
    }

    @Test
    public void thePhotoIsCroppedAroundItsCentreScaledAndWrittenBack() throws Exception {
        // 800x400, red left half and blue right half: the centred square is x 200..600.
        Bitmap photo = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        canvas.drawRect(400, 0, 800, 400, blue);
        // The same file is decoded after the crop, so the output must be written back over the
        // input path.
        File file = folder.newFile("temp.pngg");
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        Activity activity = crop(file.getPath());

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        Bitmap avatar = BitmapFactory.decodeFile(file.getPath());
        assertEquals(600, avatar.getWidth());
        assertEquals(600, avatar.getHeight());
        // The centre square x 200..600 is scaled by 600/400 = 1.5. Output x 20 maps back to source
        // x about 213, red because it is left of 400. Output x 580 maps back to about 587, which
        // is blue.
        assertEquals(Color.RED, avatar.getPixel(20, 300));
        assertEquals(Color.BLUE, avatar.getPixel(580, 300));
    }

    @Test
    public void aPhotoThatCannotBeReadEndsCancelled() {
        // No file is created here, so reading fails. The activity must still finish, returning
        // cancelled rather than throwing.
        Activity activity = crop(new File(folder.getRoot(), "missing.pngg").getPath());

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
