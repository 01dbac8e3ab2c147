/*
 * Signup form. It makes every non-null widget in the shared map visible, the progress indicator
 * among them. It binds the title buffer to the email box. Title and subtitle are drawn as text at
 * the same scaled positions as the edit forms.
 */
package ir.bratevan.android.kafshdoozak.screens.signup.form;

import android.graphics.Paint;

import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.TextLabel;
import ir.bratevan.frameroid.sprite.Widget;

import java.util.Map;

public class SignupFormScreen extends AbstractFormScreen {

	/**
	 * Package-visible, unlike the private copies in the edit forms.
	 */
	Paint paint;
	StringBuffer title;
	StringBuffer subtitle;

	protected SignupFormScreen(Map<ScreenElement, Widget> elements, Paint paint,
			StringBuffer title, StringBuffer subtitle) {
		super(elements);
		this.paint = paint;
		this.title = title;
		this.subtitle = subtitle;
	}

	@Override
	public void draw(Canvas2 canvas) {
		super.draw(canvas);
		float titleX = ScaleHelper.toPixels(500);
		float titleY = ScaleHelper.toPixels(114);
		float subTitleX = ScaleHelper.toPixels(500);
		float subTitleY = ScaleHelper.toPixels(230);
		canvas.drawText(title.toString(), titleX, titleY, paint);
		canvas.drawText(subtitle.toString(), subTitleX, subTitleY, paint);
	}

	@Override
	protected void initElements() {
		// Null values are skipped, so the map may hold keys without widgets; a null text box would
		// still fail at the casts below.
		for (Map.Entry<ScreenElement, Widget> item : elements.entrySet()) {
			Widget wiget = item.getValue();
			if (wiget != null)
				wiget.setVisible(true);
		}
		TextLabel emailBox = (TextLabel) getElement(ScreenElement.EMAIL_TEXTBOX);
		TextLabel passBox = (TextLabel) getElement(ScreenElement.PASS_TEXTBOX);
		// Only the email box gets a buffer; the password box gets only a placeholder.
		emailBox.setText(title);
		emailBox.setPlaceholder(EmailScreen.emailHint);
		passBox.setPlaceholder(EmailScreen.passwordHint);
	}

}
