/*
 * Maps the session user to a RegistrationState, testing verified first, then registered, then
 * basic registration, and falling back to NOT_REGISTERED when none holds.
 */
package ir.bratevan.android.kafshdoozak.util.user;

import ir.bratevan.android.kafshdoozak.util.AppSession;

public class UserStatus {
    public static RegistrationState currentStatus() {
        User user = AppSession.getInstance().getUserInfo();
        return user.isVerified() ? RegistrationState.REGISTERED_VERIFIED :
                user.isRegistered() ? RegistrationState.REGISTERED_NOT_VERIFIED :
                        (user.isBasicRegistered() ? RegistrationState.BASIC_REGISTERED : RegistrationState.NOT_REGISTERED);
    }
}
