/*
 * Names which value column a held arrow button keeps stepping.
 */
package ir.bratevan.android.kafshdoozak.screens.birthday;

enum PickerField {
	DAY, MONTH, YEAR
}
