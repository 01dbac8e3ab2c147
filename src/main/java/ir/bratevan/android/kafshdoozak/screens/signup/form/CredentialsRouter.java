/*
 * Chooses one of three form screens, builds it on first use and makes it the current form. All
 * three share one widget map, paint and set of text buffers. Each showMode call rebinds the shared
 * widgets through applyVisibility and layout. showMode must run before draw, because draw uses
 * whatever form is current.
 */
package ir.bratevan.android.kafshdoozak.screens.signup.form;

import android.graphics.Paint;

import ir.bratevan.android.kafshdoozak.screens.editprofile.mode.RegisterMode;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.Widget;

import java.util.Map;

public class CredentialsRouter {

	/**
	 * Form currently shown and drawn, replaced on each showMode call.
	 */
	private AbstractFormScreen signupForm;
	/**
	 * One signup form reused for both register modes, so their buffers and widgets stay bound to a
	 * single instance.
	 */
	private AbstractFormScreen signupFormCached;
	private AbstractFormScreen editEmail;
	private AbstractFormScreen editPassword;
	Map<ScreenElement, Widget> elements;
	private Paint paint;
	private StringBuffer title;
	private StringBuffer subtitle;
	private StringBuffer subtitleEdit;

	public CredentialsRouter(Map<ScreenElement, Widget> elements, Paint paint,
			StringBuffer title, StringBuffer subtitle, StringBuffer subtitleEdit) {
		this.elements = elements;
		this.paint = paint;
		this.title = title;
		this.subtitle = subtitle;
		this.subtitleEdit = subtitleEdit;
	}

	public void showMode(CredentialsMode mode, RegisterMode modeAction) {
		switch (modeAction) {
		case EDIT:
			switch (mode) {
			case EMAIL:
				if (editEmail == null)
					editEmail = new EditEmailScreen(elements, paint, title,
							subtitle);
				signupForm = editEmail;
				break;
			case PASSWORD:
				// The password form receives subtitle as its title and subtitleEdit as its
				// subtitle, unlike the email form.
				if (editPassword == null)
					editPassword = new EditPasswordScreen(elements, paint,
							subtitle, subtitleEdit);
				signupForm = editPassword;
				break;
			default:
				break;
			}
			// The edit branch applies visibility and layout itself and returns, so the shared
			// calls at the end run only for the register modes.
			signupForm.applyVisibility();
			signupForm.layout();
			return;
		case SIGNUP_REGISTER:
			if (signupFormCached == null)
				signupFormCached = new SignupFormScreen(elements, paint, title,
						subtitle);
			signupForm = signupFormCached;
			break;
		case COMPLETE_BASIC_REGISTER:
			if (signupFormCached == null)
				signupFormCached = new SignupFormScreen(elements, paint, title,
						subtitle);
			signupForm = signupFormCached;
			break;

		}
		signupForm.applyVisibility();
		signupForm.layout();
	}

	public void draw(Canvas2 canvas) {
		signupForm.draw(canvas);

	}

}
