/*
 * Lays out the register screen for a basic-registered user. prepare hides everything and then
 * calls initElements, which shows a fixed set of widgets. layoutElements applies the base
 * positions and then moves the sign-in button and its guide.
 */
package ir.bratevan.android.kafshdoozak.screens.editprofile;

import ir.bratevan.android.kafshdoozak.util.sprite.WidgetFactory;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.sprite.Widget;

import java.util.Map;

/**
 * the concrete states extended from {@code RegisterState} class
 * used to apply "State Pattern" design pattern.
 *
 */
public class BasicRegisterState extends RegisterState {

	protected BasicRegisterState(Map<EditProfileElement, Widget> elements) {
		super(elements);
	}

	@Override
	void initElements() {
		getElement(EditProfileElement.BACKGROUND).setVisible(true);
		getElement(EditProfileElement.BACK)	.setVisible(true);
		getElement(EditProfileElement.GENDER)	.setVisible(true);
		
		getElement(EditProfileElement.NAME_SPRITE)		.setVisible(true);
		getElement(EditProfileElement.BIRTHDAY_SPRITE)		.setVisible(true);
		
		getElement(EditProfileElement.COMPLETE_REGISTER)	.setVisible(true);
		getElement(EditProfileElement.NAME_TEXT)	.setVisible(true);
		getElement(EditProfileElement.BIRTHDAY_TEXT).setVisible(true);
		
		getElement(EditProfileElement.SIGN_IN)		.setVisible(true);
		getElement(EditProfileElement.SIGN_IN_GUIDE).setVisible(true);
	}
	
	@Override
	protected void layoutElements() {		
		// The base layout runs first, so the two positions set below override the ones it assigns.
		// Reversing the order would bring back the base positions.
		super.layoutElements();
		WidgetFactory.setPosition(getElement(EditProfileElement.SIGN_IN), 390, 484);
		// Uses the sign-in position just set on the line above, so the guide lands 40 scaled units
		// right of it and 10 above its y.
		getElement(EditProfileElement.SIGN_IN_GUIDE).setPosition(getElement(EditProfileElement.SIGN_IN).getX() + ScaleHelper.toPixels(40),
				getElement(EditProfileElement.SIGN_IN).getY() - ScaleHelper.toPixels(10));
	}
}
