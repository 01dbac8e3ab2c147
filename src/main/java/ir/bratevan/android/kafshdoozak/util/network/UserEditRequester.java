/*
 * Starts a UserEditTask for a UserRequest on the serial executor. If that start throws, it falls
 * back to execute() with a fresh task, and the result goes to the callback.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import ir.bratevan.android.kafshdoozak.util.net.cartoon.UserRequest;
import ir.bratevan.frameroid.core.callback.Callback;

public class UserEditRequester
{
	
	private static final String tag = AuthLoader.class.getName();

	public UserEditRequester()
	{
		
	}
	
	public void editUser(UserRequest user, Callback<TaskResult> callback){
		try {
			new UserEditTask(this,callback).executeOnExecutor(UserEditTask.SERIAL_EXECUTOR, user);
		} catch(Exception ex){
			new UserEditTask(this,callback).execute(user);
		}
	}
	
	

}
