/*
 * File operations addressed by CacheKey rather than by path. Only openOutput and listFiles declare
 * IOException; copyFile, exists and delete answer with a boolean.
 */
package ir.bratevan.frameroid.storage;

import ir.bratevan.frameroid.engine.cache.CacheKey;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface FileStorage {
    InputStream openInput(CacheKey cacheKey);
    boolean copyFile(CacheKey source, CacheKey dest);
    OutputStream openOutput(CacheKey outFile) throws IOException;
    String getFileName(CacheKey cacheKey);
    String[] listFiles(CacheKey cacheKey) throws IOException;
    boolean exists(CacheKey cacheKey);
    boolean delete(CacheKey cacheKey);
}
