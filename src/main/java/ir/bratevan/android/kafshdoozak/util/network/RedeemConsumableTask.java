/*
 * Redeems a consumable code with a signed GET whose query carries the URL-encoded code, and on 200
 * parses the JSON body into a CoinBalance. Other HTTP codes and each exception type map to a
 * ResultCode. The TaskResult reaches the callback through deliver on the UI thread.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import ir.bratevan.android.kafshdoozak.util.model.data.CoinBalance;
import ir.bratevan.android.kafshdoozak.util.user.User;
import ir.bratevan.frameroid.core.callback.Callback;

class RedeemConsumableTask extends AsyncTask<Void, TaskResult, TaskResult>
{
	private final String tag = RedeemConsumableTask.class.getName();
	final ConsumableRedeemRequester requester;
	private final Callback<TaskResult> callback;

	RedeemConsumableTask(ConsumableRedeemRequester requester,Callback<TaskResult> callback)
	{
		super();
		this.requester = requester;
		this.callback = callback;
	}

	@Override
	protected TaskResult doInBackground(Void... params)
	{
		TaskResult result = new TaskResult();
		
		User user = requester.session.getUserInfo();
		HttpClient client = new DefaultHttpClient();
		// Uri.encode percent-escapes the code so it cannot break the query string; for example "a
		// b&c" becomes "a%20b%26c".
		HttpGet request = new HttpGet("http://www.service.example/api/consumable/redeem?action=consume&code=" + Uri.encode(requester.code));
		try
		{
			request.setHeader("KafshKey", HeaderCrypto.encryptHeader(user.getEmail(), user.getServerKey()));
			request.setHeader("Content-Type", "application/json");
			request.setHeader("Cache-Control", "no-cache");

			HttpResponse response = client.execute(request);
			switch (response.getStatusLine().getStatusCode())
			{
			case 200:
				String content = HttpUtils.readEntityAsString(response.getEntity());
				CoinBalance cb = new CoinBalance();
				JSONObject json = new JSONObject(content);
				// A body that is not a JSON object makes the JSONObject constructor throw
				// JSONException, which is reported below as ERROR.
				cb.fromJson(json);
				result.setStatus(ResultCode.SUCCESS);
				result.setUser(cb);
				break;
			// Each of these custom codes maps to its own ResultCode, and any unlisted code becomes
			// ERROR.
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
		} catch(JSONException ex){
			Log.e(tag, "Cannot extract user from content");
			result.setStatus(ResultCode.ERROR);
		} catch (IOException ex) {
			Log.e(tag, "IO Exception in user login");
			result.setStatus(ResultCode.NETWORK_ERROR);
		} catch (Exception ex) {
			Log.e(tag, "Exception in user login",ex);
			result.setStatus(ResultCode.ERROR);
		} 
		return result;
	}

	@Override
	protected void onPostExecute(TaskResult t)
	{
		// Delegating to deliver lets a subclass change how results are handed on without
		// overriding onPostExecute.
		deliver(t);
	}

	protected void deliver(TaskResult t)
	{
		callback.accept(t);
	}
}
