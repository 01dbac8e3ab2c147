/*
 * Launches other apps through Android intents, using the context held by AppSession. It can open
 * an email chooser prefilled with a device footer, a viewer for a URL, a viewer limited to one
 * package with a fallback URL, and a plain-text share chooser. sendFeedbackEmail catches and logs
 * every exception. openUrlInPackage catches only ActivityNotFoundException and then retries once,
 * and the other methods let exceptions reach the caller.
 */
package ir.bratevan.android.kafshdoozak.util.screen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.android.kafshdoozakfinal.R;

public class IntentHelper {
    private static final String TAG = IntentHelper.class.getName();

    public static void sendFeedbackEmail() {
        try {
            Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("plain/text");
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});

            // Footer holds the app version name, Android release, brand, manufacturer and model,
            // joined by " - ".
            String footerText = AppSession.getInstance().getVersionName() + " - "
                    + Build.VERSION.RELEASE + " - "
                    + Build.BRAND + " - "
                    + Build.MANUFACTURER + " - "
                    + Build.MODEL;
            // The footer becomes styled text in a light gray font, followed by two line breaks.
            email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<font color=#e0e0e0>" + footerText + "</><br/><br/>"));

            AppSession.getInstance().context.startActivity(Intent.createChooser(email, (AppSession.getInstance().context.getString(R.string.send_letter))));
            // Tracked only when starting the chooser threw nothing.
            AppSession.getInstance().trackEvent(ScreenLabel.SETTING, EventLabel.CONTACT_US, null, 0L);
        } catch (Exception e) {
            Log.e(TAG, "problem in directing user to email app", e);
        }
    }

    public static void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        AppSession.getInstance().context.startActivity(intent);
    }

    /**
     * The package restriction makes the system resolve the URL only within packageId.
     */
    public static void openUrlInPackage(String url, String packageId, String fallbackUrl) {
        Uri uri = Uri.parse(url);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(packageId);
        try {
            AppSession.getInstance().context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Fallback is an unrestricted view intent; if nothing handles it either, that
            // exception propagates.
            AppSession.getInstance().context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl)));
        }
    }

    public static void shareText(String subject, String text, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A chooser with the given title is shown even when a default share target exists.
        AppSession.getInstance().context.startActivity(Intent.createChooser(intent, title));
    }
}
