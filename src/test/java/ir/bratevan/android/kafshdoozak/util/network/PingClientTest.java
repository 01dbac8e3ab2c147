/*
 * Calls the ping and password-reset clients against BackendServer, which is started once before
 * the class's tests, and blocks on each callback with CartoonUploaderTest.await.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import ir.bratevan.android.kafshdoozak.util.model.data.Notice;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.ResetPasswordRequest;

import static ir.bratevan.android.kafshdoozak.util.network.upload.CartoonUploaderTest.await;

@RunWith(RobolectricTestRunner.class)
public class PingClientTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Test
    public void pingAnswersTheAppVersionAndTheServerClock() throws Exception {
        TaskResult result = await(cb -> new PingClient().ping(cb));

        assertEquals(ResultCode.SUCCESS, result.getStatus());
        Context app = RuntimeEnvironment.getApplication();
        // The payload is cast to Notice, so the ping must deliver that type; any other type fails
        // here with ClassCastException.
        Notice notice = (Notice) result.getUser();
        // the splash screen goes on only when this equals the installed version
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, notice.getTitle());
        // 60000 ms lets the server clock differ from the host clock by up to one minute either
        // way.
        assertTrue(Math.abs(notice.getDate().getTime() - System.currentTimeMillis()) < 60000);
    }

    @Test
    public void resetOfAnUnknownEmailIsNotFound() throws Exception {
        ResetPasswordRequest request = new ResetPasswordRequest();
        request.setEmail("nobody@users.example");

        // An address the backend does not know must come back as NOT_FOUND, not as a success or a
        // network failure.
        TaskResult result = await(cb -> new ResetPasswordRequester().resetPassword(request, cb));

        assertEquals(ResultCode.NOT_FOUND, result.getStatus());
    }
}
