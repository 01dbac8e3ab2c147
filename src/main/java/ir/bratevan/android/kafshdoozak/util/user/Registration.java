/*
 * Gives the app a server account on demand. register either reports success at once for a user who
 * already has a server key, or signs up a generated account and, when the server accepts it, saves
 * that account into the session. Both paths hand the caller's callback one TaskResult, which
 * carries the sign-up response's status on the network path.
 */
package ir.bratevan.android.kafshdoozak.util.user;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.network.ResultCode;
import ir.bratevan.android.kafshdoozak.util.network.SignUpClient;
import ir.bratevan.android.kafshdoozak.util.network.SignUpRequest;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.frameroid.core.callback.Callback;

import java.util.UUID;

public class Registration {
    AppSession app;
    Callback<TaskResult> callback;

    public Registration(AppSession app, Callback<TaskResult> callback) {
        this.app = app;
        this.callback = callback;
    }

    public void register() {
        final TaskResult taskResult = new TaskResult();
        taskResult.setStatus(ResultCode.SUCCESS);
        final User currentUser = app.getUserInfo();
        // app.getUserInfo() must return a user. A null or empty server key leads to sign-up; any
        // other key skips the network entirely.
        if (currentUser.getServerKey() != null && !currentUser.getServerKey().equals("")) {
            callback.accept(taskResult);
            return;
        }

        final User user = new User();
        // Credentials come from a fresh random UUID, so every call down this path asks the server
        // for a new account.
        String uuid = UUID.randomUUID().toString();
        user.setEmail(uuid + "@users.example");
        user.setMale(true);
        user.setPassword(String.valueOf(uuid));
        user.setVerified(false);
        user.setName(user.getEmail());
        user.setBirthday("1393-1-1");
        user.setCoinCount(1);

        SignUpRequest signUpRequest = new SignUpRequest(user);
        SignUpClient signUpClient = new SignUpClient();
        signUpClient.signUp(signUpRequest, new Callback<TaskResult>() {
            @Override
            public void accept(TaskResult response) {
                taskResult.setStatus(response.getStatus());
                switch (response.getStatus()) {
                    case SUCCESS:
                        // Only SUCCESS replaces the session user; any other status leaves it as it
                        // was but still reaches the callback.
                        app.setUserInfo(user);
                        break;
                    default:
                        break;
                }
                callback.accept(taskResult);
            }
        });
    }
}
