/*
 * Form for editing the email. It shows the back, done, keyboard-cancel and both text boxes over
 * the background. It binds the title buffer to the email box and the subtitle buffer to the
 * password box. Both buffers are drawn as text at fixed scaled positions.
 */
package ir.bratevan.android.kafshdoozak.screens.signup.form;

import android.graphics.Paint;

import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.TextLabel;
import ir.bratevan.frameroid.sprite.Widget;

import java.util.Map;

public class EditEmailScreen extends AbstractFormScreen {

	private Paint paint;
	private StringBuffer title;
	private StringBuffer subtitle;

	protected EditEmailScreen(Map<ScreenElement, Widget> elements, Paint paint,
			StringBuffer title, StringBuffer subtitle) {
		super(elements);
		this.paint = paint;
		this.title = title;
		this.subtitle = subtitle;
	}

	/**
	 * Base widgets are drawn first, so the text lands on top. Positions are in design units
	 * converted by ScaleHelper: x 500 with y 114 and 230.
	 */
	@Override
	public void draw(Canvas2 canvas) {
		super.draw(canvas);
		float x = ScaleHelper.toPixels(500);
		float editTextY = ScaleHelper.toPixels(114);
		float currentTextY = ScaleHelper.toPixels(230);

		canvas.drawText(title.toString(), x, editTextY, paint);
		canvas.drawText(subtitle.toString(), x, currentTextY, paint);
	}

	/**
	 * PROGRESS is not made visible here, so the step indicator of signup stays out of this form.
	 */
	@Override
	protected void initElements() {
		getElement(ScreenElement.BACKGROUND).setVisible(true);
		getElement(ScreenElement.BACK).setVisible(true);
		getElement(ScreenElement.EMAIL_TEXTBOX).setVisible(true);
		getElement(ScreenElement.DONE).setVisible(true);
		getElement(ScreenElement.CANCEL_KEYBOARD).setVisible(true);
		getElement(ScreenElement.PASS_TEXTBOX).setVisible(true);
		// Both casts require these map entries to be TextLabel instances; any other widget type
		// throws ClassCastException.
		TextLabel emailBox = (TextLabel) getElement(ScreenElement.EMAIL_TEXTBOX);
		TextLabel passBox = (TextLabel) getElement(ScreenElement.PASS_TEXTBOX);
		emailBox.setText(title);
		passBox.setText(subtitle);
		emailBox.setPlaceholder(EmailScreen.emailHint);
		passBox.setPlaceholder(EmailScreen.passwordHint);
	}
}
