/*
 * Holds one card's cartoon info, plus the cache key of its image and a selected flag. The image
 * key and the flag stay null until their setters run. ShowcaseView decodes the key and reads the
 * title and user name from the info.
 */
package ir.bratevan.android.kafshdoozak.screens.showcase;

import ir.bratevan.android.kafshdoozak.util.model.data.Cartoon;
import ir.bratevan.frameroid.engine.cache.CacheKey;

public class ShowcaseData {

    private CacheKey image;
    private Boolean selected;
    private Cartoon info;

    public ShowcaseData(Cartoon info){
        this.info=info;
    }

    public Cartoon getInfo(){
        return info;
    }

    public void setImage(CacheKey image) {
        this.image = image;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public CacheKey getImage() {
        return image;
    }

    public Boolean getSelected() {
        return selected;
    }
}
