/*
 * Keys of the widgets shared in the form screens' element map.
 */
package ir.bratevan.android.kafshdoozak.screens.signup.form;

enum ScreenElement {
	BACKGROUND, BACK, PROGRESS, DONE, EMAIL_TEXTBOX, PASS_TEXTBOX, CANCEL_KEYBOARD;
}
