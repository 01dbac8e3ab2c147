/*
 * Redeems a consumable code by storing the code and the current AppSession on this requester and
 * starting a RedeemConsumableTask, which reads both fields from its background thread.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.frameroid.core.callback.Callback;

public class ConsumableRedeemRequester
{
	private static final String tag = ConsumableRedeemRequester.class.getName();
	
	String code;
	AppSession session;
	
	public void redeem(String code, Callback<TaskResult> callback)
	{
		try
		{
			session = AppSession.getInstance();
			this.code = code;
			new RedeemConsumableTask(this,callback).executeOnExecutor(RedeemConsumableTask.SERIAL_EXECUTOR);
		} catch (Exception ex) {
			new RedeemConsumableTask(this, callback).execute();
		}
	}
}
