/*
 * Describes where a showcase row's cartoons come from: a source kind plus the parameter that goes
 * with it. Each kind-specific setter also sets source, so the last one called decides the kind.
 * Fields written by earlier setters are not cleared and can still be read through their getters.
 */
package ir.bratevan.android.kafshdoozak.screens.showcase;

import ir.bratevan.android.kafshdoozak.util.net.cartoon.CartoonListType;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.UserSearchRequest;
import ir.bratevan.android.kafshdoozak.util.model.data.Event;
import ir.bratevan.frameroid.engine.cache.CacheKey;

public class SnapShotSource {

    private ShowcaseSource source;
    private Event event;
    private CartoonListType selection;
    private CacheKey image;
    private UserSearchRequest user;
    private NameType searchFilter;

    public ShowcaseSource getSource() {
        return source;
    }

    public void setSource(ShowcaseSource showcasesource) {
        source = showcasesource;
    }

    public void setUser(UserSearchRequest usersearchrequest) {
        source = ShowcaseSource.KAFSHDOOZAK_USER;
        user = usersearchrequest;
    }

    /**
     * Search stores its request in the same user field that setUser writes, and adds the name
     * filter.
     */
    public void setSearch(UserSearchRequest usersearchrequest, NameType nametype) {
        source = ShowcaseSource.SEARCH;
        searchFilter = nametype;
        user = usersearchrequest;
    }

    public void setSelection(CartoonListType cartoonlisttype) {
        source = ShowcaseSource.SELECTION;
        selection = cartoonlisttype;
    }

    public void setEvent(Event event1) {
        source = ShowcaseSource.EVENT;
        event = event1;
    }

    /**
     * Sets only the image and leaves source unchanged.
     */
    public void setImage(CacheKey cachekey) {
        image = cachekey;
    }

    public UserSearchRequest getUser() {
        return user;
    }

    public Event getEvent() {
        return event;
    }

    public CartoonListType getSelection() {
        return selection;
    }

    public CacheKey getImage() {
        return image;
    }

    public NameType getSearchFilter() {
        return searchFilter;
    }
}
