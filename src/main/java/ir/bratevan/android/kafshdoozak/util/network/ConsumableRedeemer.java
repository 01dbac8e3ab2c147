/*
 * Starts a code-redemption request. redeem stores the code, the flag and the current AppSession on
 * this object, where RedeemCodeTask reads them when it runs.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.frameroid.core.callback.Callback;

public class ConsumableRedeemer {
    private static final String tag = ConsumableRedeemer.class.getName();

    AppSession session;
    String code;
    Boolean calcForUser = false;

    public void redeem(String code, Boolean calcForUser, Callback<TaskResult> callback) {
        try {
            this.calcForUser = calcForUser;
            session = AppSession.getInstance();
            this.code = code;
            // The fields are set before the task starts because the task takes no parameters and
            // reads everything from this owner.
            new RedeemCodeTask(this, callback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
        catch (Exception ex) {
            new RedeemCodeTask(this, callback).execute();
        }
    }
}
