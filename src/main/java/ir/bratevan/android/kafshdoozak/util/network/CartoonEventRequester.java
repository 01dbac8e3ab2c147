/*
 * Starts a ChangeCartoonEventTask that posts a CartoonEventRequest to the cartoon event endpoint.
 * The task reads this requester's url and session fields from its background thread, so both are
 * set here before it starts.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.CartoonEventRequest;
import ir.bratevan.frameroid.core.callback.Callback;

public class CartoonEventRequester
{
	String url = "http://www.service.example";
	AppSession session;
	
	
	public void changeEvent(CartoonEventRequest action, Callback<TaskResult> callback){
		session = AppSession.getInstance();
		url += "/api/cartoon?action=changeCartoonEvent";
		try {
			new ChangeCartoonEventTask(this,callback).executeOnExecutor(ChangeCartoonEventTask.SERIAL_EXECUTOR, action);
		} catch(Exception ex) {
			new ChangeCartoonEventTask(this,callback).execute(action);
		}
	}
}
