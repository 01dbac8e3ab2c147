/*
 * Immutable CacheKey value that names an image by its path, the StorageLocation that loads it, and
 * whether it may be cached. BitmapDecoder opens such a key through the renderer's storage.
 */
package ir.bratevan.frameroid.core;

import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.storage.StorageLocation;

public class ImageRequest implements CacheKey {
    protected final String path;
    protected final StorageLocation loader;
    protected final boolean cacheable;

    public ImageRequest(String path, StorageLocation loader, boolean cacheable) {
        this.path = path;
        this.loader = loader;
        this.cacheable = cacheable;
    }

    @Override
    public String getPath() {
        return path;
    }


    @Override
    public StorageLocation getLoader() {
        return loader;
    }

    @Override
    public boolean isCacheable() {
        return cacheable;
    }

}
