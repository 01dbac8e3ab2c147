/*
 * Base of the register-screen states. Each state works on a shared map of widgets keyed by
 * element. prepare hides every widget and then lets the subclass switch on its own set.
 * layoutElements places widgets at fixed coordinates, and subclasses adjust after calling it.
 * drawElements paints a fixed list of widgets in a fixed order.
 */
package ir.bratevan.android.kafshdoozak.screens.editprofile;

import java.util.Map;

import ir.bratevan.android.kafshdoozak.util.sprite.WidgetFactory;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.Widget;

/**
 * the super class that represents 
 * the layout of register screen for different states.
 * it applies the "state pattern" design pattern.
 *
 */
abstract class RegisterState {
	/**
	 * Held by reference, not copied, so states built over the same map change the same widgets.
	 */
	private Map<EditProfileElement , Widget> elements;

	protected RegisterState(Map<EditProfileElement, Widget> elements) {
		super();
		this.elements = elements;
	}
	
	/**
	 * Null values are skipped, so an entry without a widget does not interrupt hiding the rest.
	 */
	private void  hideElements() {
		for (Map.Entry<EditProfileElement, Widget> entry : elements.entrySet()) {
			Widget widget = entry.getValue();
			if (widget != null) {
				widget.setVisible(false);
			}
		}
	}

	/**
	 * Returns null when the key is absent. The draw and layout methods call methods on the result
	 * directly, so each key they use must be present in the map.
	 */
	Widget getElement(EditProfileElement elem) {
		Widget ret;
		ret = elements.get(elem);
		return ret;
	}

	/**
	 * prepare calls this right after every widget is hidden, so implementations only need to
	 * switch widgets on.
	 */
	abstract void initElements();
	
	/**
	 * Order is paint order: the background goes first, and the sign-in guide and complete-register
	 * button go last, so later widgets cover earlier ones where they overlap.
	 */
	protected void drawElements(Canvas2 canvas) {
		getElement(EditProfileElement.BACKGROUND).draw(canvas);
		getElement(EditProfileElement.GENDER).draw(canvas);
		
		getElement(EditProfileElement.NAME_SPRITE).draw(canvas);
		getElement(EditProfileElement.BIRTHDAY_SPRITE).draw(canvas);
		getElement(EditProfileElement.EMAIL_SPRITE).draw(canvas);
		
		getElement(EditProfileElement.RESEND_EMAIL).draw(canvas);
		getElement(EditProfileElement.GUIDE_VERIFIED).draw(canvas);
		getElement(EditProfileElement.GUIDE_NOT_VERIFIED).draw(canvas);
	
		
		getElement(EditProfileElement.SIGN_IN).draw(canvas);		
		getElement(EditProfileElement.SIGN_OUT).draw(canvas);
		
		getElement(EditProfileElement.BACK).draw(canvas);
		
		getElement(EditProfileElement.NAME_TEXT).draw(canvas);
		getElement(EditProfileElement.BIRTHDAY_TEXT).draw(canvas);
		getElement(EditProfileElement.PASS).draw(canvas);
		getElement(EditProfileElement.EMAIL_TEXT).draw(canvas);
		
		getElement(EditProfileElement.SIGN_IN_GUIDE).draw(canvas);
		getElement(EditProfileElement.COMPLETE_REGISTER).draw(canvas);
	}
	
	
	/**
	 * hide all elements and then, show new ones.
	 */
	void prepare() {
		// hide all elements
		hideElements();
		// initialize new elements
		initElements();
	}
	
	protected void layoutElements() {
		WidgetFactory.setPosition(getElement(EditProfileElement.BACK), 12, 508);
		
		WidgetFactory.setPosition(getElement(EditProfileElement.NAME_SPRITE), 81, 143);
		WidgetFactory.setPosition(getElement(EditProfileElement.BIRTHDAY_SPRITE), 81, 220);
		WidgetFactory.setPosition(getElement(EditProfileElement.EMAIL_SPRITE), 81, 300);
		WidgetFactory.setPosition(getElement(EditProfileElement.PASS), 233, 409);
		WidgetFactory.setPosition(getElement(EditProfileElement.RESEND_EMAIL), 78, 350);
		WidgetFactory.setPosition(getElement(EditProfileElement.GUIDE_NOT_VERIFIED), 178, 349);
		WidgetFactory.setPosition(getElement(EditProfileElement.GUIDE_VERIFIED), 393, 349);
		WidgetFactory.setPosition(getElement(EditProfileElement.COMPLETE_REGISTER), 321, 294);
		WidgetFactory.setPosition(getElement(EditProfileElement.SIGN_OUT), 321, 488);
		WidgetFactory.setPosition(getElement(EditProfileElement.SIGN_IN), 390, 488);
		
		WidgetFactory.setPosition(getElement(EditProfileElement.GENDER), 440, 18);
		WidgetFactory.setPosition(getElement(EditProfileElement.NAME_TEXT), 490, 174);
		WidgetFactory.setPosition(getElement(EditProfileElement.BIRTHDAY_TEXT), 490, 258);
		WidgetFactory.setPosition(getElement(EditProfileElement.EMAIL_TEXT), 490, 340);
		
		// dialog windows positions
		WidgetFactory.setPosition(getElement(EditProfileElement.SIGN_IN_GUIDE), 800, 500);
		// Replaces the position set on the previous line. The guide's x is the sign-in x plus its
		// width plus 10 scaled units. Its y is the sign-in y plus half its height plus 3 scaled
		// units. For example, x=100, width=50, y=200, height=40 gives 150 plus the 10-unit offset
		// and 220 plus the 3-unit offset. SIGN_IN must be placed before this line.
		getElement(EditProfileElement.SIGN_IN_GUIDE).setPosition(getElement(EditProfileElement.SIGN_IN).getX() + getElement(EditProfileElement.SIGN_IN).getWidth() + ScaleHelper.toPixels(10),
				getElement(EditProfileElement.SIGN_IN).getY() + getElement(EditProfileElement.SIGN_IN).getHeight()/2.0F + ScaleHelper.toPixels(3));
		WidgetFactory.setPosition(getElement(EditProfileElement.YES), 299, 300);
		WidgetFactory.setPosition(getElement(EditProfileElement.NO), 545, 300);
	}
}
