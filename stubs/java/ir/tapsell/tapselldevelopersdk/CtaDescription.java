// Stand-in for the Tapsell developer SDK's offer description page: shows the offer's title and text.
package ir.tapsell.tapselldevelopersdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

public class CtaDescription extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(Html.fromHtml("<b>" + getIntent().getStringExtra("title") + "</b> +"
                + getIntent().getStringExtra("award") + getIntent().getStringExtra("html")));
        setContentView(text);
    }
}
