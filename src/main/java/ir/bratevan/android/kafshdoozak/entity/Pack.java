/*
 * Describes a purchasable content pack: pricing, visibility and a tag string are parsed from JSON
 * and written out as column values. Its actors, scenes and resources are attached through setters.
 * Image lookups such as the thumbnail, card, samples and sticker page search the resource list for
 * names built from the pack name plus a fixed suffix. getPath supplies the folder under which
 * actor, scene and resource paths are built.
 */
package ir.bratevan.android.kafshdoozak.entity;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ir.bratevan.frameroid.engine.cache.CacheKey;

public class Pack extends Resource {

    private String localName;
    private String localDescription;
    /**
     * These lists start empty, so the getters return null only if a setter was given null.
     */
    private List<Actor> actors = new ArrayList<>();
    private List<Scene> scenes = new ArrayList<>();
    private List<PackResource> resources = new ArrayList<>();
    private int basePrice = 0;
    private int currentPrice = 0;
    private boolean accessible = false;
    private String tag;
    private boolean featured = false;
    private boolean hidden = false;

    public List<Actor> getActors() {
        return actors;
    }

    //region ===== Accessors and Mutators ====================================================
    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public void setActors(List<Actor> actors) {
        this.actors = actors;
    }

    @Override
    public void parseJson(JSONObject json) throws JSONException {
        // The featured flag is not read from JSON; only setFeatured changes it.
        super.parseJson(json);
        setLocalName(json.getString("localName"));
        setLocalDescription(json.getString("localDescription"));
        setBasePrice(json.getInt("basePrice"));
        setCurrentPrice(json.getInt("currentPrice"));
        setAccessible(json.getBoolean("accessible"));
        // isNull is true both for a missing key and for a JSON null, so the tag becomes null in
        // either case instead of getString throwing.
        setTag(json.isNull("tag") ? null : json.getString("tag"));
        // optBoolean yields false when the hidden key is absent, so the pack counts as visible.
        setHidden(json.optBoolean("hidden"));
    }

    public void setAccessible(boolean accessible) {
        this.accessible = accessible;
    }

    @Override
    public String getPath() {
        // Leading and trailing slashes let child paths append directly. Pack forest gives
        // /packs/forest/, and one of its actors then gets /packs/forest/actors/cat.png.
        return "/packs/" + name + "/";
    }

    @Override
    public void setName(String name) {
        super.setName(name);
    }

    public void setScenes(List<Scene> scenes) {
        this.scenes = scenes;
    }

    @Override
    public List<Object> toValues() {
        // After the Resource values the column order is localName, localDescription, accessible,
        // currentPrice, basePrice, featured and tag; the hidden flag is not written.
        List<Object> values = super.toValues();
        values.add(localName == null ? "NULL" : DatabaseUtils.sqlEscapeString(localName));
        values.add(localDescription == null ? "NULL" : DatabaseUtils.sqlEscapeString(localDescription));
        values.add(accessible ? 1 : 0);
        values.add(currentPrice);
        values.add(basePrice);
        values.add(featured ? 1 : 0);
        values.add(tag == null ? "NULL" : DatabaseUtils.sqlEscapeString(tag));
        return values;
    }

    public void setBasePrice(int basePrice) {
        this.basePrice = basePrice;
    }

    public void setLocalDescription(String localDescription) {
        this.localDescription = localDescription;
    }

    public void setResources(List<PackResource> resources) {
        this.resources = resources;
    }

    public int getBasePrice() {
        return basePrice;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public CacheKey getSample(int num) {
        // num is zero-based while the stored names start at 1, so num 0 for pack forest looks up
        // forest_sample_1. The result is null when no such resource exists.
        return PackResource.findByName2(resources, name + "_sample_" + (num + 1));
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setCurrentPrice(int currentPrice) {
        this.currentPrice = currentPrice;
    }

    public List<Scene> getScenes() {
        return scenes;
    }

    public CacheKey getThumb() {
        // This returns null when the pack has no resource named with this suffix, and the same
        // holds for getThumb2, getCard and getStickerPage.
        return PackResource.findByName2(resources, name + "_thumb");
    }

    public CacheKey getThumb2() {
        return PackResource.findByName2(resources, name + "_thumb_2");
    }

    public CacheKey getCard() {
        return PackResource.findByName2(resources, name + "_card");
    }

    public CacheKey getStickerPage() {
        return PackResource.findByName2(resources, name + "_sticker_page");
    }

    public String getLocalName() {
        return localName;
    }

    public String getLocalDescription() {
        return localDescription;
    }

    public boolean isAccessible() {
        return accessible;
    }

    public int getCurrentPrice() {
        return currentPrice;
    }

    public List<PackResource> getResources() {
        return resources;
    }

    public String getTag() {
        return tag;
    }

    public Map<String, String> getTagMap() {
        // Decodes the tag as entries separated by ### with keys and values separated by :::. For
        // example, color:::red###size:::big gives {color=red, size=big}.
        Map<String, String> tagMap = new HashMap<>();
        if (!TextUtils.isEmpty(tag)) {
            String[] parts = tag.split("###");
            if (parts.length != 0) {
                for (String p : parts) {
                    // Entries without exactly two parts are skipped, and a::: counts as one part
                    // because split drops trailing empty strings. With duplicate keys, the last
                    // value wins.
                    String pp[] = p.split(":::");
                    if (pp.length == 2)
                        tagMap.put(pp[0], pp[1]);
                }
            }
        }
        return tagMap;
    }

    public boolean isHidden() {
        return hidden;
    }
    //endregion
}
