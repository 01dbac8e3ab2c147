/*
 * Shows a styled two-button dialog telling the user that data could not be loaded. Cancel
 * dismisses it and can also close the activity. The other button opens the system wireless
 * settings.
 */
package ir.tapsell.tapselldevelopersdk;

import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ir.tapsell.tapselldevelopersdk.styledview.StyledDialog;

public class DataFailedFragment extends FragmentActivity {

    /**
     * The finish flag decides whether cancelling also closes this activity. The settings button
     * ignores the flag and leaves the activity open.
     */
    public void showFailedDialog(final boolean finish) {
        final StyledDialog dialog = new StyledDialog(this);
        dialog.setContentView(R.layout.styled_dialog);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txt_title);
        txtTitle.setText(getResources().getString(R.string.get_data_failed_title));

        TextView txtDes = (TextView) dialog.findViewById(R.id.txt_reader_description);
        txtDes.setText(getResources().getString(R.string.get_data_failed_body));

        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (finish) {
                    dialog.dismiss();
                    finish();
                } else
                    dialog.dismiss();
            }
        });
        ((Button) dialog.findViewById(R.id.btn_cancel)).setText(getResources().getString(R.string.cancel));

        ((Button) dialog.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system wireless settings screen on top of this activity, which stays
                // in place so the user can return to it.
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                dialog.dismiss();
            }
        });
        ((Button) dialog.findViewById(R.id.btn_ok)).setText(getResources().getString(R.string.check_internet));

        dialog.show();
    }

}
