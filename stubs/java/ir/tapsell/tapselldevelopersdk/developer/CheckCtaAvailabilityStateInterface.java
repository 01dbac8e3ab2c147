// Stand-in for the Tapsell developer SDK's availability callback.
package ir.tapsell.tapselldevelopersdk.developer;

public interface CheckCtaAvailabilityStateInterface {
    void onResponse(boolean availableService, boolean callToActionAvailable);
}
