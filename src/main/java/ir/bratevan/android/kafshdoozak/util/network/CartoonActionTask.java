/*
 * Performs one cartoon action as a background HTTP POST and hands the outcome to a callback on the
 * UI thread. doInBackground signs the request with a KafshKey header built by HeaderCrypto from
 * the owner's app user info. It maps the response status to a ResultCode, and on 200 it parses the
 * plain-text body into a LongPairFlag whose filled field depends on the action. onPostExecute then
 * passes that TaskResult to the callback.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

import ir.bratevan.android.kafshdoozak.util.http.HttpClientFactory;
import ir.bratevan.android.kafshdoozak.util.model.data.LongPairFlag;
import ir.bratevan.frameroid.core.callback.Callback;

class CartoonActionTask extends AsyncTask<Void, TaskResult, TaskResult>{

	private final String tag = CartoonActionTask.class.getName();
	final CartoonRequester owner;
	private final Callback<TaskResult> callback;
	private final String url;
	private final CartoonAction action;
	
	public CartoonActionTask(CartoonRequester owner, Callback<TaskResult> callback, String url, CartoonAction action) {
		this.owner = owner;
		this.url = url;
		this.callback = callback;
		this.action = action;
	}
	
	@Override
	protected TaskResult doInBackground(Void... params) {
		TaskResult result = new TaskResult();
		HttpClient client = HttpClientFactory.createClient();
		HttpPost request = new HttpPost(url);
		request.setHeader("KafshKey", HeaderCrypto.encryptHeader(owner.app.getUserInfo().getEmail(), owner.app.getUserInfo().getServerKey()));
		request.setHeader("Cache-Control", "no-cache");
			
		// ERROR is set before the request so that any Throwable caught below, such as a
		// NumberFormatException from a non-numeric body, leaves the result as ERROR rather than
		// unset.
		result.setStatus(ResultCode.ERROR);
		try {
			HttpResponse response = client.execute(request);
			switch (response.getStatusLine().getStatusCode()) {
			case 200:
				String content = HttpUtils.readEntityAsString(response.getEntity());
				LongPairFlag pairFlag = new LongPairFlag();
				// Only one LongPairFlag field is filled per action. For example, body "42" with
				// INCREASE_LIKE sets endValue to 42. Boolean.parseBoolean turns any body other
				// than "true" (ignoring case) into false.
				switch (action) {
				case DECREASE_LIKE:
				case INCREASE_LIKE:
					pairFlag.setEndValue(Long.parseLong(content));
					break;
				case INCREASE_VIEW:
					pairFlag.setStartValue(Long.parseLong(content));
					break;
				case IS_LIKED_BY_USER:
					pairFlag.setFlag(Boolean.parseBoolean(content));
					break;
				}
				result.setUser(pairFlag);
				result.setStatus(ResultCode.SUCCESS);
				break;
			case 1403:
				result.setStatus(ResultCode.PERMISSION);
				break;
			case 1404:
				result.setStatus(ResultCode.NOT_FOUND);
				break;
			case 1409:
				result.setStatus(ResultCode.DUPLICATED_ENTITY);
				break;
			default:
				result.setStatus(ResultCode.ERROR);
				break;
			}
		} catch(IOException ex){
			result.setStatus(ResultCode.NETWORK_ERROR);
			Log.e(tag, "IO Exception in CartoonActions",ex);
		} catch(Throwable t) {
			Log.e(tag, "Unknown Exception in CartoonActions", t);
		} finally {
			// Runs on every path, including errors, so the client's connections are released after
			// each task.
			client.getConnectionManager().shutdown();
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(TaskResult user) {
		super.onPostExecute(user);
		callback.accept(user);
	}
}
