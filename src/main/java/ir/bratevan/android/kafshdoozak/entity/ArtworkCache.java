/*
 * Loads every artwork row from ArtworkTable at construction and indexes the FileAsset entries by
 * name. getArtwork is then a map lookup that returns the asset as a cache key. reload re-reads the
 * table into the same map.
 */
package ir.bratevan.android.kafshdoozak.entity;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ir.bratevan.android.kafshdoozak.storage.ArtworkTable;
import ir.bratevan.frameroid.engine.cache.CacheKey;

public class ArtworkCache {

    private static final String TAG = ArtworkCache.class.getName();
    protected final SQLiteDatabase database;
    protected List<FileAsset> artworks = null;
    protected Map<String, FileAsset> artworkByName;

    public ArtworkCache(SQLiteDatabase database) {
        this.database = database;
        artworks = new ArtworkTable().selectAll(database);
        artworkByName = new HashMap<>();

        // When two rows share a name, the one later in the selected list wins.
        for (FileAsset asset : artworks)
            artworkByName.put(asset.name, asset);
    }

    public CacheKey getArtwork(String name) {
        CacheKey ck = null;
        if (artworkByName.containsKey(name))
            ck = artworkByName.get(name);
        else
            Log.w(TAG, "Invalid or missing artwork name : " + name);
        // This is null when the name is unknown, after a warning is logged, so callers must handle
        // a null key.
        return ck;
    }

    public void reload() {
        ArtworkTable artworkTable = new ArtworkTable();
        artworks = null;
        artworks = artworkTable.selectAll(database);
        // The map is not cleared first, so reloaded rows replace entries with the same name and
        // any other entries stay in place.
        for (FileAsset asset : artworks)
            artworkByName.put(asset.name, asset);
    }
}
