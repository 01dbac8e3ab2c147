/*
 * Holds a cache key as an Identifiable object so it can be passed wherever that type is expected.
 * The key is set in the constructor and read through getFile.
 */
package ir.bratevan.android.kafshdoozak.util.cache;

import ir.bratevan.android.kafshdoozak.entity.Identifiable;
import ir.bratevan.frameroid.engine.cache.CacheKey;

public class FileWrapper implements Identifiable {
    CacheKey file;

    public FileWrapper(CacheKey file) {
        this.file = file;
    }

    public CacheKey getFile() {
        return file;
    }
}
