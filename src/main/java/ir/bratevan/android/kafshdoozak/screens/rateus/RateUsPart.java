/*
 * Names the three images of the rate-us screen; each constant carries the resource name passed to
 * the artwork lookup.
 */
package ir.bratevan.android.kafshdoozak.screens.rateus;

enum RateUsPart {
	BACKGROUND ("rate_us_back"),
	YES_RATE ("btn_lets_go"),
	NO_RATE ("rate_us_btn_no");
	private final String resourceName;
	
	RateUsPart (String resourceName) {
		this.resourceName = resourceName;
	}

	public String getResourceName () {
		return resourceName;
	}
}
