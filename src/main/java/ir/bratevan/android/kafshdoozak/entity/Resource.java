/*
 * Adds a storage location and a ready flag to the base entity and maps them onto the CacheKey
 * contract. getLoader returns the location, isCacheable returns the flag, and each subclass
 * supplies getPath. Both fields are appended to the column values after the base ones.
 */
package ir.bratevan.android.kafshdoozak.entity;

import java.util.List;

import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.storage.StorageLocation;

public abstract class Resource extends BaseEntity implements CacheKey {

    /**
     * The storage location also decides whether subclass paths get the doubled EXT_FILE extension.
     */
    protected StorageLocation storageType;
    protected boolean ready;

    //region ===== Accessors and Mutators ====================================================
    public void setStorageType(StorageLocation storageType) {
        this.storageType = storageType;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    @Override
    public List<Object> toValues() {
        List<Object> values = super.toValues();
        values.add(ready ? 1 : 0);
        // The location's code is stored, or null when no location was set.
        values.add(storageType == null ? null : storageType.getCode());
        return values;
    }

    /**
     * Together with isCacheable and getPath, this fulfils CacheKey.
     */
    @Override
    public StorageLocation getLoader() {
        return storageType;
    }

    @Override
    public boolean isCacheable() {
        return ready;
    }
    //endregion
}
