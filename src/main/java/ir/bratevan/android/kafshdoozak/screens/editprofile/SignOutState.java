/*
 * Shows the verified profile layout with a sign-out confirmation over it. It adds the dialog
 * widgets to the visible set and dims everything the parent draws. It then draws YES, NO and a
 * localized question on top.
 */
package ir.bratevan.android.kafshdoozak.screens.editprofile;

import android.graphics.Color;
import android.graphics.Paint;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.Widget;

import java.util.Map;

public class SignOutState extends VerifiedProfileLayout {
	private Paint paint = AppSession.getInstance().fileStore.getBodyPaint();
	private String signOutText;

	protected SignOutState(Map<EditProfileElement, Widget> elements) {
		super(elements);

		// Copies the shared body paint before changing its color and size, so the shared paint
		// keeps its own settings.
		paint = new Paint(paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(ScaleHelper.toPixels(45));
		signOutText = AppSession.getInstance().context.getString(R.string.ask_signout);
	}
	
	@Override
	void initElements() {	
		super.initElements();
		
		getElement(EditProfileElement.CANCELER)	.setVisible(true);
		getElement(EditProfileElement.YES)		.setVisible(true);
		getElement(EditProfileElement.NO)		.setVisible(true);
	}
	
	@Override
	protected void drawElements(Canvas2 canvas) {
		super.drawElements(canvas);
		
		// display the window
		canvas.drawARGB(150, 0, 0, 0);
		
		getElement(EditProfileElement.YES)			.draw(canvas);
		getElement(EditProfileElement.NO)			.draw(canvas);
		canvas.drawText(signOutText, ScaleHelper.toPixels(490), ScaleHelper.toPixels(220), paint);
	}
}
