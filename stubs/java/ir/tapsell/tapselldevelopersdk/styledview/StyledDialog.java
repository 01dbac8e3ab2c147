// Stand-in for the Tapsell developer SDK's dialog: a plain dialog without a title bar.
package ir.tapsell.tapselldevelopersdk.styledview;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

public class StyledDialog extends Dialog {

    public StyledDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
