/*
 * Sends a CartoonEventRequest as a UTF-8 JSON POST body to the requester's url on a background
 * thread, signed with a KafshKey header built from the requester's session user. It reports
 * success or failure as a TaskResult to the callback on the UI thread. Only the status code is
 * used; the response body is never read.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

import ir.bratevan.android.kafshdoozak.util.http.HttpClientFactory;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.CartoonEventRequest;
import ir.bratevan.frameroid.core.callback.Callback;

class ChangeCartoonEventTask extends AsyncTask<CartoonEventRequest,TaskResult, TaskResult>{

	private final String tag = ChangeCartoonEventTask.class.getName();
	final CartoonEventRequester requester;
	private final Callback<TaskResult> callback;
	
	
	public ChangeCartoonEventTask(CartoonEventRequester requester, Callback<TaskResult> callback){
		this.requester = requester;
		this.callback = callback;
	}
	
	@Override
	protected TaskResult doInBackground(CartoonEventRequest... params) {
		TaskResult result = new TaskResult();
		HttpClient client = HttpClientFactory.createClient();
		try {
			// Only the first argument is used; CartoonEventRequester passes exactly one request.
			CartoonEventRequest action = params[0];
			HttpPost request = new HttpPost(requester.url);
			request.setHeader("KafshKey", HeaderCrypto.encryptHeader(requester.session.getUserInfo().getEmail(), requester.session.getUserInfo().getServerKey()));
			request.setHeader("Cache-Control", "no-cache");
			// The UTF-8 charset keeps non-ASCII text in the JSON intact, and setContentType
			// replaces the entity's default plain-text type with application/json.
			final StringEntity se = new StringEntity(action.toJson().toString(), "UTF-8");
			se.setContentType("application/json");
			request.setEntity(se);
			
			result.setStatus(ResultCode.ERROR);
			HttpResponse response = client.execute(request);
			switch(response.getStatusLine().getStatusCode()){
			case 200:
				result.setStatus(ResultCode.SUCCESS);
				break;
			case 1404:
				result.setStatus(ResultCode.NOT_FOUND);
				break;
			default:
				result.setStatus(ResultCode.ERROR);
				break;
			}
		} catch(IOException ex){
			result.setStatus(ResultCode.NETWORK_ERROR);
			Log.e(tag, "IO Exception in ChangeCartoonStatus",ex);
		} catch(Throwable t) {
			Log.e(tag, "Unknown Exception in ChangeCartoonStatus", t);
		} finally {
			// Shuts down the client's connection manager on every path, releasing its connections
			// once the single request is done.
			client.getConnectionManager().shutdown();
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(TaskResult user) {
		super.onPostExecute(user);
		// onPostExecute runs on the UI thread, so the callback receives the result there rather
		// than on the worker thread.
		callback.accept(user);
	}
}
