package ir.bratevan.android.kafshdoozak;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.BackendServer;
import ir.cafebazaar.pardakht.InAppBillingService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start, as README says: LauncherActivity under Robolectric (its host) with the replacement
 * backend and the store's billing stand-in, the frame loop run for -Dseconds (default 5), a PNG of the screen
 * written to -Dscreenshot (default target/screen.png), and the app's log printed. Run only on demand
 * (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1000dp-h600dp-land-mdpi")
public class StartApp {

    @Test
    public void run() throws Exception {
        BackendServer.start();
        ShadowLog.stream = System.out;
        // the device's store app, whose billing service the app binds
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.farsitel.bazaar", InAppBillingService.class.getName()), new InAppBillingService.Billing());
        // the device plays any sound it is given, as in AppDriver.start
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        int frames = Integer.getInteger("seconds", 5) * 10;
        for (int i = 0; i < frames; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("screenshot", "target/screen.png"));
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen: " + out.getAbsolutePath() + ", current screen: " + activity.getLifecycle());
    }
}
