/*
 * Names each artwork the name screen uses and looks it up by that name in an ArtworkCache, logging
 * every lookup.
 */
package ir.bratevan.android.kafshdoozak.screens.name.input;

import android.util.Log;

import ir.bratevan.android.kafshdoozak.entity.ArtworkCache;
import ir.bratevan.frameroid.engine.cache.CacheKey;

enum NameScreenElement {
	BACKGOUND("name_back"),
	BOY("gender_pic_B"),
	GIRL("gender_pic_G"),
	TEXTBOX("name_txt"),
	DONE("btn_done"),
	HINT("gender_hint_name"),
	PROGRESS("signup_progress_2"),
	BACK("btn_back"),
	NOTIF_BOX("notify_error");
	
	private final String resourceName;
	
	private NameScreenElement(String name) {
		this.resourceName = name;
	}
	
	/**
	 * Logs the resource name at info level on every call, then returns the cache's key for it.
	 * NOTIF_BOX is fetched through getResourceName instead.
	 */
	public CacheKey load(ArtworkCache loader) {
		Log.i(NameScreenElement.class.getName(), "GETTING " + resourceName);
		return loader.getArtwork(resourceName);
	}
	
	public String getResourceName() {
		return resourceName;
	}
}
