/*
 * Lists register-screen elements, each bound to a fixed string key that getText returns. The enum
 * has package visibility, so only this package can use it.
 */
package ir.bratevan.android.kafshdoozak.screens.editprofile;

enum RegisterElement {
	BACK("btn_back"),

	NAME("edit_textbox_name"),
	BIRTHDAY("edit_textbox_birthday"),
	EMAIL("edit_textbox_email"),
	PASS("edit_textbox_pass"),

	RESEND_EMAIL("edit_btn_resend_email"),
	
	COMPLETE_REGISTER("edit_btn_complete_signup"),
	
	SIGN_OUT("edit_btn_signout"),
	SIGN_IN("auth1_btn_already"),

	
	YES("savewin_btn_yes"),
	NO("savewin_btn_no"),
	
	BACKGROUND("background"),
	GUIDE_NOT_VERIFIED("edit_guide_email_unverified"),
	GUIDE_VERIFIED("edit_guide_email_verified"), 
	
	GENDER_MALE("gender_pic_B"),
	GENDER_FEMALE("gender_pic_G");
	
	private final String text;
	
	RegisterElement(String text) {
		this.text = text;
	}
	
	public String getText() {return text;}
}
