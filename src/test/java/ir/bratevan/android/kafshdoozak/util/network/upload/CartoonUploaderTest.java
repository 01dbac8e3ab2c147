/*
 * Runs the upload and convert-progress clients against BackendServer, which is started once for
 * the class. The first test zips a one-entry cartoon, uploads it as job-1 to MIRROR, asks that
 * same mirror about job-1, and reads the address the upload returned. The second test checks that
 * a zip without a .kaf entry fails to parse. await turns each callback-based call into a blocking
 * one.
 */
package ir.bratevan.android.kafshdoozak.util.network.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.BackendServer;
import ir.bratevan.android.kafshdoozak.util.model.data.FlagHolder;
import ir.bratevan.android.kafshdoozak.util.network.ResultCode;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozak.util.network.convert.ConvertQueryStarter;
import ir.bratevan.frameroid.core.callback.Callback;

/**
 * Export to video: the cartoon zip goes to a convert mirror, its progress is asked there, and the
 * address the upload answered serves the video.
 */
@RunWith(RobolectricTestRunner.class)
public class CartoonUploaderTest {
    private static final String MIRROR = "http://mirror3.service.example";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Test
    public void cartoonIsConvertedOnTheMirrorItWasSentTo() throws Exception {
        CartoonInfo info = new CartoonInfo();
        info.setName("toon");
        info.setUserName("سارا");
        info.setVerified(false);
        String zip = zip("toon.kaf");
        TaskResult upload = await(cb -> new CartoonUploader().upload(false, zip, MIRROR, "job-1", "2",
                UploadPriority.HIGH, info, cb));
        assertEquals(ResultCode.SUCCESS, upload.getStatus());

        // The job id and mirror are the ones the upload used, so the query reaches the job that
        // upload created.
        TaskResult progress = await(cb -> new ConvertQueryStarter().start("job-1", MIRROR, cb));
        assertEquals(ResultCode.SUCCESS, progress.getStatus());
        // The progress payload must be a FlagHolder, and its flag is expected to be off here.
        assertFalse(((FlagHolder) progress.getUser()).isEnabled());

        try (InputStream video = new URL(upload.getUser().toString()).openStream()) {
            assertTrue(video.readAllBytes().length > 0);
        }
    }

    @Test
    public void uploadWithoutAScriptIsAParseError() throws Exception {
        // The only entry is an audio file, so the zip holds no .kaf script.
        String zip = zip("toon__0.amr");
        TaskResult upload = await(cb -> new CartoonUploader().upload(true, zip, MIRROR, "job-2", "null", null,
                null, cb));
        assertEquals(ResultCode.PARSE_ERROR, upload.getStatus());
    }

    private String zip(String entry) throws Exception {
        File file = tmp.newFile("cartoon.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            // Every entry gets the same one-line content; only the entry name differs between the
            // tests.
            out.write("version:2\n".getBytes("UTF-8"));
        }
        return file.getPath();
    }

    /** Runs the main looper until the task delivers its result. */
    public static TaskResult await(Callback<Callback<TaskResult>> call) throws InterruptedException {
        // A one-element array lets the lambda store the result, because a lambda cannot assign a
        // local variable.
        TaskResult[] result = new TaskResult[1];
        call.accept(r -> result[0] = r);
        // At most 400 rounds of 50 ms, about 20 s; each round idles the main looper so results
        // posted there are delivered. On timeout null is returned, and the caller's getStatus then
        // throws.
        for (int i = 0; i < 400 && result[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return result[0];
    }
}
