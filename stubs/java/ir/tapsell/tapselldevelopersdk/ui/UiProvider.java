// Stand-in for the Tapsell developer SDK's look provider: sets up the image loader for logos, default text styles.
package ir.tapsell.tapselldevelopersdk.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class UiProvider {

    private static UiProvider instance;

    public static synchronized UiProvider getInstance(Context context) {
        if (instance == null) {
            instance = new UiProvider();
            if (!ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
            }
        }
        return instance;
    }

    public void showLogo(String url, ImageView imageView) {
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().displayImage(url, imageView);
        }
    }

    public void setTitleTextStyle(TextView textView) {
    }

    public void setAwardTextStyle(TextView textView) {
    }
}
