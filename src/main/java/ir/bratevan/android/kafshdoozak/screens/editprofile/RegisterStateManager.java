package ir.bratevan.android.kafshdoozak.screens.editprofile;

import android.util.Log;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.user.RegistrationState;
import ir.bratevan.android.kafshdoozak.util.user.User;
import ir.bratevan.android.kafshdoozak.util.user.UserStatus;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.Tooltip;
import ir.bratevan.frameroid.sprite.Widget;

import java.util.Map;

public class RegisterStateManager {
		
	private static final String TAG = RegisterStateManager.class.getName();

	protected static boolean enabled = true;
	
	/**
	 * Null until setState or updateState runs, or while the status has no layout; draw then shows nothing.
	 */
	private RegisterState currentState;

	/**
	 * States are created lazily, at most one per status, and all share the same elements map.
	 */
	private RegisterState verifiedState;
	private RegisterState notVerifiedState;
	private RegisterState basicState;
	
	// map of the widget states and visibility
	private Map<EditProfileElement, Widget> elements;
	private User userData;
	
	public RegisterStateManager(Map<EditProfileElement, Widget> elements, User user) {

		this.elements = elements;
		this.userData = user;
	}
	
	/**
	 * The three text elements must be Tooltip widgets. In the birthday, every "-" becomes "/", so
	 * "a-b-c" is shown as "a/b/c".
	 */
	private void fillTexts() {
		Tooltip name, birthday, email;
		name		= (Tooltip) elements.get(EditProfileElement.NAME_TEXT);
		birthday	= (Tooltip) elements.get(EditProfileElement.BIRTHDAY_TEXT);
		email		= (Tooltip) elements.get(EditProfileElement.EMAIL_TEXT);

		name	.setText(userData.getName());
		birthday.setText(userData.getBirthday().replace("-", "/"));
		email	.setText(userData.getEmail());
	}
	
	/**
	 * @return the userData
	 */
	public User getUserData() {
		return userData;
	}


	/**
	 * set the specified state and prepare current state.
	 * @param currentState the new state desired to apply.
	 */
	public void setState(RegisterState currentState) {
		this.currentState = currentState;
		currentState.prepare();
		currentState.layoutElements();
		fillTexts();
	}
	
	public void draw(Canvas2 canvas) {
		if (currentState != null) {
			currentState.drawElements(canvas);
		}
	}
	
	/**
	 * @return the current state
	 */
	public RegisterState getState() {
		return currentState;
	}
	
	/**
	 * choose the state matching the current user status,
	 * then prepare and lay out its elements.
	 */
	public void updateState() {
		
		copyUserData();
		
		RegistrationState newState = UserStatus.currentStatus();
		switch (newState) {
			case REGISTERED_VERIFIED:
				if (verifiedState == null) {
					verifiedState = new VerifiedProfileLayout(elements);
				}
				currentState = verifiedState;
				break;
			case REGISTERED_NOT_VERIFIED:
				if (notVerifiedState == null) {
					notVerifiedState = new UnverifiedProfileLayout(elements);
				}
				currentState = notVerifiedState;
				break;
			case BASIC_REGISTERED:
				if (basicState == null) {
					basicState = new BasicRegisterState(elements);
				}
				currentState = basicState;
				break;
			case NOT_REGISTERED:
				Log.i(TAG, "not Registered state is not defined yet");
				currentState = null;
				break;
			default:
				Log.e(TAG, "the user manager entered in an unknown/unpredicted state");
				currentState = null;
		}
		
		Log.i(TAG, "current user state is " + newState);
		
		if (currentState != null) {
			currentState.prepare();
			currentState.layoutElements();
		}
		
		fillTexts();
	}
	
	/**
	 * copy the user information from the global session to this state
	 * not a deep copy.
	 */
	public void copyUserData() {
		User globalUser = AppSession.getInstance().getUserInfo();
		
		userData = new User();
		userData.setLevel(globalUser.getLevel());
		userData.setName(globalUser.getName());
		userData.setEmail(globalUser.getEmail());
		userData.setMale(globalUser.isMale());
		userData.setBirthday(globalUser.getBirthday());
		userData.setPassword(globalUser.getPassword());
		userData.setVerified(globalUser.isVerified());
		userData.setRegistered(globalUser.isRegistered());
		userData.setBasicRegistered(globalUser.isBasicRegistered());
		userData.setCoinCount(globalUser.getCoinCount());
		userData.setServerKey(globalUser.getServerKey());
	}
}
