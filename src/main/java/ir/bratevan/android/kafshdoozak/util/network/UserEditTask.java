/*
 * Sends a UserRequest as a UTF-8 JSON POST to the user edit endpoint, signed with a KafshKey
 * header for the current AppSession user. It reports the outcome through deliver to the callback
 * on the UI thread. Unlike the other tasks here, success is HTTP 202 rather than 200.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.UserRequest;
import ir.bratevan.frameroid.core.callback.Callback;

class UserEditTask extends AsyncTask<UserRequest,TaskResult, TaskResult>{

	private final String tag = UserEditTask.class.getName();
	final UserEditRequester owner;
	private final Callback<TaskResult> callback;
	
	UserEditTask(UserEditRequester owner, Callback<TaskResult> callback)
	{
		super();
		this.owner = owner;
		this.callback = callback;
	}
	
	@Override
	protected TaskResult doInBackground(UserRequest... params) {
		TaskResult result = new TaskResult();
		
		// Only the first request is used; UserEditRequester passes exactly one.
		UserRequest model = params[0];
		JSONObject customerJson = model.toJson();
		HttpClient client = new DefaultHttpClient();
		HttpPost request = new HttpPost("http://www.service.example/api/users?action=edit");

		StringEntity customerString;
		try {
			customerString = new StringEntity(customerJson.toString(), "UTF-8");
			// The user is read from AppSession here rather than through the owner, so the header
			// reflects whoever is signed in when the request is sent.
			request.setHeader("KafshKey", HeaderCrypto.encryptHeader(
					AppSession.getInstance().getUserInfo().getEmail(), AppSession.getInstance().getUserInfo().getServerKey()));
			request.setHeader("Cache-Control", "no-cache");
			customerString.setContentType("application/json");
			request.setEntity(customerString);
			
			HttpResponse response = client.execute(request);
			switch(response.getStatusLine().getStatusCode()){
			// Only 202 counts as success; a 200 reply falls to default and is reported as ERROR.
			case 202:
				result.setStatus(ResultCode.SUCCESS);
				break;
			case 1401:
				result.setStatus(ResultCode.UNAUTHORIZED);
				break;
			case 1403:
				result.setStatus(ResultCode.PERMISSION);
				break;
			case 1404:
				result.setStatus(ResultCode.NOT_FOUND);
				break;
			default:
				result.setStatus(ResultCode.ERROR);
				break;
			}
		} catch (IOException ex) {
			Log.e(tag, "IO Exception in user login");
			result.setStatus(ResultCode.NETWORK_ERROR);
		} catch (Exception ex) {
			Log.e(tag, "Exception in user login",ex);
			result.setStatus(ResultCode.ERROR);
		} finally {
			// Shutting down the connection manager on every path releases the client's
			// connections.
			client.getConnectionManager().shutdown();
		}
		return result;
	}
	
	@Override protected void onPostExecute(TaskResult t)
	{
		// deliver is protected, so a subclass can redirect results without overriding
		// onPostExecute.
		deliver(t);
	}
	
	protected void deliver(TaskResult t)
	{
		callback.accept(t);
	}
}
