/*
 * Starts a GetCoinCountTask to add or consume coins for the session user. It encodes the operation
 * and amount as query parameters on the url field, which the task then sends as a GET.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.RewardType;
import ir.bratevan.frameroid.core.callback.Callback;

public class CoinRequester
{
	String url = "http://www.service.example/api/consumable?action=";
	AppSession session;
	
	public void addCoinWithReason(long count,RewardType reason, Callback<TaskResult> callback){
		session = AppSession.getInstance();
		// On a fresh requester, whose url ends in "action=", a call with count 5 yields
		// "...action=addCoin&count=5&reason=" followed by the reason's string form.
		url += "addCoin&count=" + count + "&reason=" + reason;
		try {
			new GetCoinCountTask(this,callback).executeOnExecutor(GetCoinCountTask.SERIAL_EXECUTOR);
		} catch(Exception ex) {
			new GetCoinCountTask(this,callback).execute();
		}
	}

	public void consumeCoin(long count, Callback<TaskResult> callback)
	{
		session = AppSession.getInstance();
		url += "consumeCoin&count=" + count;
		try{
			new GetCoinCountTask(this,callback).executeOnExecutor(GetCoinCountTask.SERIAL_EXECUTOR);
		} catch(Exception ex) {
			new GetCoinCountTask(this, callback).execute();
		}
	}

	public void addCoin(long count, Callback<TaskResult> callback)
	{
		session = AppSession.getInstance();
		url += "addCoin&count=" + count;
		try {
			new GetCoinCountTask(this,callback).executeOnExecutor(GetCoinCountTask.SERIAL_EXECUTOR);
		} catch (Exception ex) {
			new GetCoinCountTask(this, callback).execute();
		}
	}
}
