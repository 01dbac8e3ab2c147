package ir.bratevan.android.kafshdoozak.util.assets;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A helper class to copy files from assets to storage
 */
public class AssetCopier {

    private static final String TAG = AssetCopier.class.getName();

    /**
     * Copies the contents of the provided InputStream to the provided OutputStream
     * @param in inputstream to be copied
     * @param out outputstream to receive data from in
     * @throws java.io.IOException raise on IO error
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        // A read may fill only part of the buffer, so only the returned count is written; -1 marks
        // the end of the stream.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Copies an asset directory or file into the destination path
     * @param assets assets manager of the application
     * @param assetPath source path in assets
     * @param dstPath destination path in FS
     * @return true for successful copy, false otherwise
     */
    public static boolean copyAssetTree(AssetManager assets, String assetPath, String dstPath) {
        boolean success;
        try {

            // Trailing slashes are stripped so that joined child paths get exactly one separator;
            // "fonts/" would otherwise give "fonts//a.ttf".
            if (assetPath.endsWith("/"))
                assetPath = assetPath.substring(0, assetPath.length() - 1);
            if (dstPath.endsWith("/"))
                dstPath = dstPath.substring(0, dstPath.length() - 1);

            String[] files = assets.list(assetPath);

            // The result of mkdirs is ignored, so a destination directory that already exists is
            // not a failure.
            new File(dstPath).mkdirs();
            Log.i(TAG, "Creating path : " + dstPath);

            // Starts true and is ANDed with each entry's result, so one failed entry makes the
            // result false while the remaining entries are still copied; an empty asset directory
            // yields true.
            success = true;
            // entries with a dot are treated as files, the others as directories
            for (String file : files) {
                if (file.contains("."))
                    success &= copyAssetFile(assets, assetPath + "/" + file, dstPath + "/" + file);
                else
                    success &= copyAssetTree(assets, assetPath + "/" + file, dstPath + "/" + file);
            }
        } catch (Exception e) {
            // Any exception, including one from listing the assets, makes the whole tree report
            // false.
            Log.e(TAG, "Could not copy from " + assetPath + " to " + dstPath, e);
            success = false;
        }
        return success;
    }

    /**
     * Copies an assets file into the destination path
     * @param assets assets manager of the application
     * @param assetPath source path in assets directory
     * @param dstPath destination path
     * @return true if the file copied successfully, false otherwise
     */
    private static boolean copyAssetFile(AssetManager assets, String assetPath, String dstPath) {
        boolean success;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assets.open(assetPath);

            File f = new File(dstPath);
            f.createNewFile();
            // Opening the stream truncates an existing destination, so copying again overwrites
            // the previous file.
            out = new FileOutputStream(dstPath);
            copyStream(in, out);
            in.close();
            out.flush();
            out.close();
            success = true;
        } catch(Exception e) {
            Log.e(TAG, "Could not copy asset : " + assetPath + " -> " + dstPath, e);
            success = false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        return success;
    }

    private static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

}
