/*
 * Selects which credential form CredentialsRouter builds when editing.
 */
package ir.bratevan.android.kafshdoozak.screens.signup.form;

public enum CredentialsMode {
	EMAIL_PASSWORD, EMAIL, PASSWORD
}
