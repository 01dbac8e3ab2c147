package ir.bratevan.frameroid.app;

import android.content.Context;
import android.os.Environment;

import ir.bratevan.frameroid.base.path.PathProvider;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.storage.FileStorage;
import ir.bratevan.frameroid.storage.StorageLocation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files by key. EXT_FILE keys are under external storage, inside the path provider's root when
 * the key's flag is set (keys without it, like the avatar's, carry the root themselves); INT_FILE
 * keys are under the app's files folder; ASSET keys are read from the assets, a leading "/"
 * dropped.
 */
class DeviceStorage implements FileStorage {
    private final Context context;
    private final PathProvider pathProvider;

    DeviceStorage(Context context, PathProvider pathProvider) {
        this.context = context;
        this.pathProvider = pathProvider;
    }

    /**
     * A file that cannot be opened throws an unchecked exception.
     */
    @Override
    public InputStream openInput(CacheKey cacheKey) {
        try {
            if (cacheKey.getLoader() == StorageLocation.ASSET) {
                return context.getAssets().open(getFileName(cacheKey));
            }
            return new FileInputStream(getFileName(cacheKey));
        } catch (IOException e) {
            throw new RuntimeException("cannot open " + getFileName(cacheKey), e);
        }
    }

    /**
     * Returns false when the source cannot be read or the copy cannot be written.
     */
    @Override
    public boolean copyFile(CacheKey source, CacheKey dest) {
        if (!exists(source)) {
            return false;
        }
        InputStream in = openInput(source);
        try {
            OutputStream out = openOutput(dest);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return true;
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return false;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Makes the missing parent folders.
     */
    @Override
    public OutputStream openOutput(CacheKey outFile) throws IOException {
        if (outFile.getLoader() == StorageLocation.ASSET) {
            throw new IOException("assets are read-only: " + outFile.getPath());
        }
        File file = new File(getFileName(outFile));
        file.getParentFile().mkdirs();
        return new FileOutputStream(file);
    }

    /**
     * The absolute path of the file; for an asset, its path in the assets.
     */
    @Override
    public String getFileName(CacheKey cacheKey) {
        String path = cacheKey.getPath();
        switch (cacheKey.getLoader()) {
            case ASSET:
                return path.startsWith("/") ? path.substring(1) : path;
            case INT_FILE:
                return context.getFilesDir() + "/" + path;
            default:
                return Environment.getExternalStorageDirectory()
                        + (cacheKey.isCacheable() ? pathProvider.getPath() : "") + path;
        }
    }

    /**
     * The absolute paths of the folder's entries; throws when the folder cannot be listed.
     */
    @Override
    public String[] listFiles(CacheKey cacheKey) throws IOException {
        String folder = getFileName(cacheKey);
        String[] names = new File(folder).list();
        if (names == null) {
            throw new IOException("cannot list " + folder);
        }
        for (int i = 0; i < names.length; i++) {
            names[i] = new File(folder, names[i]).getPath();
        }
        return names;
    }

    @Override
    public boolean exists(CacheKey cacheKey) {
        if (cacheKey.getLoader() == StorageLocation.ASSET) {
            try {
                context.getAssets().open(getFileName(cacheKey)).close();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        return new File(getFileName(cacheKey)).exists();
    }

    @Override
    public boolean delete(CacheKey cacheKey) {
        return cacheKey.getLoader() != StorageLocation.ASSET && new File(getFileName(cacheKey)).delete();
    }
}
