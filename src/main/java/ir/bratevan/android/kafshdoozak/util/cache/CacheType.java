/*
 * Selects which cache folder fetchFile stores a downloaded file under.
 */
package ir.bratevan.android.kafshdoozak.util.cache;

public enum CacheType {
    EVENT_IMAGE, CARTOON_IMAGE, CARTOON_ZIP
}
