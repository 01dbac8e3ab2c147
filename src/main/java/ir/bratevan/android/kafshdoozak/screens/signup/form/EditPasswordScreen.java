/*
 * Form for changing the password. The email box is reused for the old password and the password
 * box for the new one. The subtitle buffer is bound to the first box. Both buffers are drawn as
 * text at the same positions as the other forms, but in swapped order: subtitle on the upper line,
 * title on the lower.
 */
package ir.bratevan.android.kafshdoozak.screens.signup.form;

import android.graphics.Paint;

import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.TextLabel;
import ir.bratevan.frameroid.sprite.Widget;

import java.util.Map;

public class EditPasswordScreen extends AbstractFormScreen {

	private Paint paint;
	private StringBuffer title;
	private StringBuffer subtitle;

	protected EditPasswordScreen(Map<ScreenElement, Widget> elements, Paint paint,
			StringBuffer title, StringBuffer subtitle) {
		super(elements);
		this.paint = paint;
		this.title = title;
		this.subtitle = subtitle;
	}

	@Override
	public void draw(Canvas2 canvas) {
		super.draw(canvas);
		float x = ScaleHelper.toPixels(500);
		float currentPassY = ScaleHelper.toPixels(114);
		float editPassY = ScaleHelper.toPixels(230);

		// Subtitle goes to y 114 and title to y 230 (design units), the reverse of the email and
		// signup forms.
		canvas.drawText(subtitle.toString(), x, currentPassY, paint);
		canvas.drawText(title.toString(), x, editPassY, paint);
	}

	@Override
	protected void initElements() {
		TextLabel emailBox = (TextLabel) getElement(ScreenElement.EMAIL_TEXTBOX);
		TextLabel passBox = (TextLabel) getElement(ScreenElement.PASS_TEXTBOX);
		// Only the first box gets a buffer; the new-password box keeps just its placeholder.
		emailBox.setText(subtitle);
		emailBox.setPlaceholder(EmailScreen.oldPasswordHint);
		passBox.setPlaceholder(EmailScreen.newPasswordHint);
		getElement(ScreenElement.BACKGROUND).setVisible(true);
		getElement(ScreenElement.CANCEL_KEYBOARD).setVisible(true);
		getElement(ScreenElement.DONE).setVisible(true);
		emailBox.setVisible(true);
		passBox.setVisible(true);
		getElement(ScreenElement.BACK).setVisible(true);
	}
}
