package ir.bratevan.android.kafshdoozak.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Crops the picture at "image-path" to the aspect of outputX by outputY around its centre, scales
 * it to that size and writes it back to the same file. The result is RESULT_OK once the file is
 * written, RESULT_CANCELED when the picture cannot be read or written.
 */
public class CropImage extends Activity {

    private static final String TAG = CropImage.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("image-path");
        int outputX = getIntent().getIntExtra("outputX", 0);
        int outputY = getIntent().getIntExtra("outputY", 0);
        setResult(crop(path, outputX, outputY) ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    static boolean crop(String path, int outputX, int outputY) {
        Bitmap source = path == null ? null : BitmapFactory.decodeFile(path);
        if (source == null) {
            Log.e(TAG, "cannot read the picture " + path);
            return false;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        if (outputX <= 0 || outputY <= 0) {
            outputX = width;
            outputY = height;
        }
        // The largest centred part with the output's aspect.
        int cropWidth = width;
        int cropHeight = (int) ((long) width * outputY / outputX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * outputX / outputY);
        }
        Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight);
        Bitmap scaled = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "cannot write the picture " + path, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "cannot close the picture " + path, e);
                }
            }
        }
    }
}
