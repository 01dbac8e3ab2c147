/*
 * Layout state for a user whose email is unverified. It shows the profile rows and their texts,
 * the password button, the unverified guide, and the sign-in button with its hint, and it shows
 * the resend-email button only while RegisterStateManager.enabled is true.
 */
package ir.bratevan.android.kafshdoozak.screens.editprofile;

import ir.bratevan.frameroid.sprite.Widget;

import java.util.Map;

import static ir.bratevan.android.kafshdoozak.screens.editprofile.EditProfileElement.*;

public class UnverifiedProfileLayout extends RegisterState {

    protected UnverifiedProfileLayout(Map<EditProfileElement, Widget> elements) {
        super(elements);
    }

    @Override
    void initElements() {
        getElement(EditProfileElement.BACKGROUND).setVisible(true);
        getElement(BACK).setVisible(true);
        getElement(GENDER).setVisible(true);
        getElement(GUIDE_NOT_VERIFIED).setVisible(true);
        getElement(NAME_SPRITE).setVisible(true);
        getElement(PASS).setVisible(true);
        getElement(BIRTHDAY_SPRITE).setVisible(true);
        getElement(EMAIL_SPRITE).setVisible(true);
        // EditProfileScreen clears this flag after a successful resend, so the button stays hidden
        // on later layouts.
        getElement(RESEND_EMAIL).setVisible(RegisterStateManager.enabled);
        getElement(SIGN_IN).setVisible(true);
        getElement(NAME_TEXT).setVisible(true);
        getElement(BIRTHDAY_TEXT).setVisible(true);
        getElement(EMAIL_TEXT).setVisible(true);
        getElement(SIGN_IN_GUIDE).setVisible(true);
    }
}
