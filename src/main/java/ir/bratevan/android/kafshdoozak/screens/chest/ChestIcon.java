/*
 * Names the artwork looked up for a pack card's tags, its default card and its loading spinner.
 */
package ir.bratevan.android.kafshdoozak.screens.chest;

enum ChestIcon {
	NEW_PACK_TAG("lanpg_new_packs_tag"),
	DISCOUNT_TAG("chest_tag_discount"),
	NOT_DOWNLOAD_CARD("default_card"),
	LOADING("loading_icon");

	private final String resourceName;

	ChestIcon(String name) {
		this.resourceName = name;
	}

	public String getResourceName() {
		return resourceName;
	}
}
