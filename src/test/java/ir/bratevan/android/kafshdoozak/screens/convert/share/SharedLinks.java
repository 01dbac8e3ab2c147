package ir.bratevan.android.kafshdoozak.screens.convert.share;

import android.app.Activity;
import android.content.Intent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.robolectric.Shadows.shadowOf;

/** What a user's share of a cartoon link hands to other apps, and what the mirror made of the cartoon sent. */
public final class SharedLinks {
    private SharedLinks() {
    }

    /** The link in the text the app last offered through the share chooser, or null. */
    public static String link(Activity activity) {
        Intent chooser = shadowOf(activity).peekNextStartedActivity();
        if (chooser == null || !Intent.ACTION_CHOOSER.equals(chooser.getAction()))
            return null;
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        return text.substring(text.lastIndexOf('\n') + 1);
    }

    /** The names in the cartoon zip the mirror's video (or player page) was made from. */
    public static List<String> entries(byte[] video) throws IOException {
        int zip = 0;
        while (!(video[zip] == 'P' && video[zip + 1] == 'K' && video[zip + 2] == 3 && video[zip + 3] == 4))
            zip++;
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(video, zip, video.length - zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; )
                names.add(e.getName());
        }
        return names;
    }

    public static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
