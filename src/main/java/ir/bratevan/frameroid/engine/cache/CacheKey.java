package ir.bratevan.frameroid.engine.cache;

import ir.bratevan.frameroid.storage.StorageLocation;

/**
 * Names one file: its path, the storage it is read from, and whether what is read from it may be cached.
 */
public interface CacheKey {
    String getPath();

    StorageLocation getLoader();

    boolean isCacheable();
}
