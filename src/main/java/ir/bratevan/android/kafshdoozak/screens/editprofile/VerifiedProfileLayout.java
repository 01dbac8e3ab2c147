/*
 * Layout state for a verified user. It shows the background, back button, gender image, the name,
 * birthday and email rows with their texts, the password button, the verified guide and the
 * sign-out button.
 */
package ir.bratevan.android.kafshdoozak.screens.editprofile;

import ir.bratevan.frameroid.sprite.Widget;

import java.util.Map;

import static ir.bratevan.android.kafshdoozak.screens.editprofile.EditProfileElement.*;

public class VerifiedProfileLayout extends RegisterState {
    private Map<EditProfileElement,Widget> elements;

    protected VerifiedProfileLayout(Map<EditProfileElement,Widget> elements) {
        super(elements);
        this.elements = elements;
    }

    @Override
    void initElements() {
        getElement(EditProfileElement.BACKGROUND).setVisible(true);
        getElement(BACK).setVisible(true);

        getElement(GENDER).setVisible(true);
        // Email stays visible, but the screen refuses to edit a verified email and shows a notice
        // instead.
        getElement(EMAIL_SPRITE).setVisible(true);
        getElement(NAME_SPRITE).setVisible(true);
        getElement(BIRTHDAY_SPRITE).setVisible(true);
        getElement(EMAIL_TEXT).setVisible(true);
        getElement(NAME_TEXT).setVisible(true);
        getElement(BIRTHDAY_TEXT).setVisible(true);
        getElement(PASS).setVisible(true);
        getElement(GUIDE_VERIFIED).setVisible(true);
        getElement(SIGN_OUT).setVisible(true);
    }
}
