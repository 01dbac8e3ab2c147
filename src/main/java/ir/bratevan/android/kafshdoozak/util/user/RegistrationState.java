/*
 * Registration stages, tested by UserStatus.currentStatus from most to least complete.
 */
package ir.bratevan.android.kafshdoozak.util.user;

public enum RegistrationState {
    REGISTERED_VERIFIED,
    REGISTERED_NOT_VERIFIED,
    BASIC_REGISTERED,
    NOT_REGISTERED
}
