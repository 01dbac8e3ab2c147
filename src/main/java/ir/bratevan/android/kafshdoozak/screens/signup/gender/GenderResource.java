/*
 * Maps each gender-screen sprite to the artwork resource name that GenderScreen.createSprite looks
 * up in the artwork cache.
 */
package ir.bratevan.android.kafshdoozak.screens.signup.gender;

enum GenderResource {
	BACKGROUND("gender_back"),
	LABLE("gender_lbl"),
	GIRL("gender_pic_G"),
	BOY("gender_pic_B"),
	PROGRESS("signup_progress_1"),
	BACK("btn_back");

	private final String resourceName;

	GenderResource(String resourceName) {
		this.resourceName = resourceName;
	}

	public String getResourceName() {
		return this.resourceName;
	}
}
