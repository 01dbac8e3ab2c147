/*
 * Unchecked exception for billing code, built with or without a message.
 */
package ir.bratevan.android.kafshdoozak.util.billing;

public class BillingException extends RuntimeException {

    public BillingException() {
    }

    public BillingException(String message) {
        super(message);
    }
}
