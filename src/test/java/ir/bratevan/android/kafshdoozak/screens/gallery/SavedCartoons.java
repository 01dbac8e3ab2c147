package ir.bratevan.android.kafshdoozak.screens.gallery;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import ir.bratevan.android.kafshdoozak.AppDriver;
import ir.bratevan.android.kafshdoozak.LauncherActivity;
import ir.bratevan.android.kafshdoozak.util.AppSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Cartoons a user saved on the stage earlier, as the stage writes them: the .kaf script with
 * one segment moving the park pack's actor over its scene, the segment's AMR track and the snapshot.
 */
public final class SavedCartoons {
    private SavedCartoons() {
    }

    /** A new user at the main menu once the first sync has brought the park pack the cartoons are made of. */
    public static LauncherActivity atMainMenu() throws Exception {
        LauncherActivity activity = AppDriver.startAtMainMenu();
        if (!AppDriver.runFrames(20, () -> !AppSession.getInstance().getVisibleItems().isEmpty()))
            throw new AssertionError("no pack");
        return activity;
    }

    public static File folder() {
        return new File(Environment.getExternalStorageDirectory(), "acmestudio/kafshdoozak2/animations");
    }

    /** Saves a cartoon of the given length; each later one is the newer. */
    public static void put(String name, int seconds) throws IOException {
        File folder = folder();
        folder.mkdirs();
        int millis = seconds * 1000;
        StringBuilder kaf = new StringBuilder("version:2.1.0\ntotal:" + millis + "\ntimes:" + millis
                + "\n--END-HEADERS--\n--STAGE--\nBACKGROUND:park_scene\nCHARS_NUM:10\npark_actor\n");
        for (int i = 1; i < 10; i++)
            kaf.append("--DUMMY--\n");
        kaf.append("--ANIMATION--\n");
        for (int t = 10; t < millis; t += 1000)
            kaf.append(t).append("\n0@1@2@3@4@5@6@7@8@9\n").append(100f + t / 10f).append("@200.0\n");
        kaf.append("--END-OF-ANIMATION-SEGMENT--\n");
        Files.write(new File(folder, name + ".kaf").toPath(), kaf.toString().getBytes(StandardCharsets.UTF_8));
        byte[] track = new byte[6 + millis / 20];
        System.arraycopy("#!AMR\n".getBytes(StandardCharsets.US_ASCII), 0, track, 0, 6);
        java.util.Arrays.fill(track, 6, track.length, (byte) 0x7C);
        Files.write(new File(folder, name + "__0.amrr").toPath(), track);
        Bitmap snapshot = Bitmap.createBitmap(250, 150, Bitmap.Config.ARGB_8888);
        snapshot.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(new File(folder, name + ".jpgg"))) {
            snapshot.compress(Bitmap.CompressFormat.JPEG, 60, out);
        }
        long now = System.currentTimeMillis();
        for (String file : new String[]{".kaf", "__0.amrr", ".jpgg"})
            new File(folder, name + file).setLastModified(now + folder.list().length * 1000L);
    }
}
