/*
 * Starts a ChangeCartoonStateTask that posts a CartoonStateRequest to the cartoon state endpoint.
 * The task reads this requester's url and session fields from its background thread, so both are
 * assigned before the task starts.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.CartoonStateRequest;
import ir.bratevan.frameroid.core.callback.Callback;

public class CartoonStateRequester
{
	String url = "http://www.service.example";
	AppSession session;
	
	
	public void changeState(CartoonStateRequest action, Callback<TaskResult> callback){
		session = AppSession.getInstance();
		url += "/api/cartoon?action=changeCartoonState";
		try {
			new ChangeCartoonStateTask(this,callback).executeOnExecutor(ChangeCartoonStateTask.SERIAL_EXECUTOR, action);
		} catch(Exception ex) {
			new ChangeCartoonStateTask(this,callback).execute(action);
		}
	}
}
