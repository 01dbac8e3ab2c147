/*
 * Maps each chest screen part to the artwork name used for cache lookup; ChestBitmaps loads four
 * of these parts.
 */
package ir.bratevan.android.kafshdoozak.screens.chest;

enum ChestPart {
	BACKGROUND("chest_back"),
	CURRENT_PRICE("chest_price"),
	PAST_PRICE("chest_past_price"),
	CONFIRM("chest_confirm"),
	COIN("coin_transfer"),
	BACK("chest_btn_back"),
	REDEEM("chest_btn_redeem"),
	EMPTY("empty");

	private final String resourceName;

	ChestPart(String name) {
		this.resourceName = name;
	}

	public String getResourceName() {
		return resourceName;
	}
}
