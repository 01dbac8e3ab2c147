// Stand-in for the Tapsell developer SDK's entry point: opens FirstPage for an offer and always answers available.
package ir.tapsell.tapselldevelopersdk.developer;

import android.app.Activity;
import android.content.Intent;

import ir.tapsell.tapselldevelopersdk.FirstPage;

public class DeveloperCtaInterface {

    /** The request code the SDK answers the app with (read in the app's onActivityResult). */
    public static final int REQUEST_CODE = 36;
    private static DeveloperCtaInterface instance;

    public static synchronized DeveloperCtaInterface getInstance() {
        if (instance == null) {
            instance = new DeveloperCtaInterface();
        }
        return instance;
    }

    /** Opens the offer page; when it closes the app gets the award (the second number) as a watched ad. */
    public void showNewCta(int count, int award, Activity activity) {
        Intent intent = new Intent(activity, FirstPage.class);
        intent.putExtra(FirstPage.EXTRA_AWARD, award);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void checkCtaAvalability(int count, int award, CheckCtaAvailabilityStateInterface callback,
                                    boolean direct, Activity activity) {
        callback.onResponse(true, true);
    }
}
