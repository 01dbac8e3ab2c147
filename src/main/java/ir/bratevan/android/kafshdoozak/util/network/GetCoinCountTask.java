/*
 * Sends the coin request whose full URL CoinRequester has built as a signed GET. It parses the
 * plain-text body of a 200 response as a long stored in an IdHolder. The TaskResult, with a status
 * mapped from the HTTP code or the exception, goes to the callback on the UI thread.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import ir.bratevan.android.kafshdoozak.util.http.HttpClientFactory;
import ir.bratevan.android.kafshdoozak.util.model.data.IdHolder;
import ir.bratevan.frameroid.core.callback.Callback;

class GetCoinCountTask extends AsyncTask<Void, TaskResult, TaskResult>{

	private final String tag = GetCoinCountTask.class.getName();
	final CoinRequester requester;
	private final Callback<TaskResult> callback;
	
	public GetCoinCountTask(CoinRequester requester, Callback<TaskResult> callback) {
		this.requester = requester;
		this.callback = callback;
	}
	
	@Override
	protected TaskResult doInBackground(Void... params) {
		TaskResult result = new TaskResult();
		HttpClient client = HttpClientFactory.createClient();
		HttpGet request = new HttpGet(requester.url);
		request.setHeader("KafshKey", HeaderCrypto.encryptHeader(requester.session.getUserInfo().getEmail(), requester.session.getUserInfo().getServerKey()));
		request.setHeader("Cache-Control", "no-cache");
			
		try
		{
			HttpResponse response = client.execute(request);
			switch (response.getStatusLine().getStatusCode())
			{
			case 200:
				String content = HttpUtils.readEntityAsString(response.getEntity());
				IdHolder holder = new IdHolder();
				// A body that is not a plain decimal long, such as "12.5" or an empty string,
				// makes parseLong throw NumberFormatException, which is caught below and reported
				// as ERROR.
				holder.setId(Long.parseLong(content));
				result.setUser(holder);
				result.setStatus(ResultCode.SUCCESS);
				break;
			case 1410:
				// Status 1410 is reported as NOT_ENOUGH rather than a generic ERROR, so callers
				// can tell it apart from other failures.
				result.setStatus(ResultCode.NOT_ENOUGH);
				break;
			default:
				result.setStatus(ResultCode.ERROR);
				break;
			}
		}
		catch (IOException ex)
		{
			Log.e(tag, "IO Exception in get user coin count", ex);
			result.setStatus(ResultCode.NETWORK_ERROR);
		}
		catch (Throwable t)
		{
			Log.e(tag, "Unknown Exception in get coin count", t);
			result.setStatus(ResultCode.ERROR);
		}
		finally
		{
			client.getConnectionManager().shutdown();
		}
		return result;
	}
	
	@Override protected void onPostExecute(TaskResult user)
	{
		super.onPostExecute(user);
		callback.accept(user);
	}
}
