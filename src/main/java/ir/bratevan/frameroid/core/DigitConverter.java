/*
 * Writes a non-negative int in Unicode Extended Arabic-Indic digits, so 305 becomes U+06F3 U+06F0
 * U+06F5.
 */
package ir.bratevan.frameroid.core;

public class DigitConverter {

    public static String toPersianDigits(int number) {
        StringBuffer persianNumber = new StringBuffer();
        // The do-while emits at least one digit, so 0 becomes U+06F0.
        do {
            persianNumber.insert(0, (char) (number % 10 + '\u06F0'));
        } while ((number = number / 10) != 0);
        return persianNumber.toString();
    }

}
