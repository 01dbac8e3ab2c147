package ir.bratevan.android.kafshdoozak.util.iab;

/**
 * The outcome of a billing operation: the store's response code (0 is success) or one of
 * InAppBillingHelper's own negative codes, with a message for the log.
 */
public class BillingResult {

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == InAppBillingHelper.RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response " + response + ")";
    }
}
