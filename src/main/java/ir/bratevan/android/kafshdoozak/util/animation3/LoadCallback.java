/*
 * Receives a load's success flag and the snapshot key, null on failure.
 */
package ir.bratevan.android.kafshdoozak.util.animation3;

import ir.bratevan.frameroid.engine.cache.CacheKey;

public interface LoadCallback {

    public void onResult(boolean status, CacheKey snapShot);

}
