/*
 * Checked exception for Persian date errors, with an optional message.
 */
package ir.bratevan.android.kafshdoozak.util.codec;

public class PersianDateException extends Exception {

    public PersianDateException() {
    }

    public PersianDateException(String reason) {
        super(reason);
    }

}
