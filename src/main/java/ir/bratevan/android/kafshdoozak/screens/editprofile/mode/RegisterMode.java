/*
 * Enumerates four register-screen modes: edit and three registration variants.
 */
package ir.bratevan.android.kafshdoozak.screens.editprofile.mode;

public enum RegisterMode {
	EDIT,
	BASIC_REGISTER,
	SIGNUP_REGISTER,
	COMPLETE_BASIC_REGISTER
}
