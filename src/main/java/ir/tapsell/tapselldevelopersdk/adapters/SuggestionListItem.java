/*
 * Builds one row of the suggestions list and decides what a tap does. A suggestion without an HTML
 * description goes straight to the model's selectItem together with a blocking loading dialog. A
 * suggestion with a description opens the CtaDescription screen, passing its details as intent
 * extras.
 */
package ir.tapsell.tapselldevelopersdk.adapters;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ir.tapsell.tapselldevelopersdk.CtaDescription;
import ir.tapsell.tapselldevelopersdk.FirstPage;
import ir.tapsell.tapselldevelopersdk.R;
import ir.tapsell.tapselldevelopersdk.developer.models.SuggestedCallToActionsItem;
import ir.tapsell.tapselldevelopersdk.ui.UiProvider;

public class SuggestionListItem {

    FirstPage page;
    SuggestedCallToActionsItem item;
    String logoUrl;
    String title;
    String coinText;

    public SuggestionListItem(SuggestedCallToActionsItem item, String logoUrl, String title, String coinText, FirstPage page) {
        this.logoUrl = logoUrl;
        this.item = item;
        this.title = title;
        this.coinText = coinText;
        this.page = page;
    }

    public View createView(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.listitemlayout, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.logo);
        TextView txtTitle = (TextView) view.findViewById(R.id.title);
        TextView txtCoin = (TextView) view.findViewById(R.id.coin);

        UiProvider.getInstance(layoutInflater.getContext()).showLogo(logoUrl, imageView);
        // The title is prefixed with the command text the model produces for this page.
        txtTitle.setText(item.getTodoCommand(page) + title);
        // The award is shown with a plus sign, so an award of 50 reads +50.
        txtCoin.setText("+" + coinText);
        txtCoin.setTextColor(view.getContext().getResources().getColor(R.color.tapsell_pen_color2));
        // setTextSize with a bare float uses scaled pixel units.
        txtCoin.setTextSize(10f);
        UiProvider.getInstance(layoutInflater.getContext()).setTitleTextStyle(txtTitle);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a description equal to the empty string takes this branch. Any other text
                // goes to the description screen.
                if (item.getHtmlDescription().equals("")) {
                    final ProgressDialog loading = new ProgressDialog(page);
                    loading.setTitle(page.getResources().getString(R.string.loading_title));
                    loading.setMessage(page.getResources().getString(R.string.loading_mes));
                    // The user cannot close the loading dialog with back or outside taps.
                    // selectItem receives it together with the page.
                    loading.setCancelable(false);
                    loading.show();

                    item.selectItem(page, loading);
                } else {
                    Intent intent = new Intent(page, CtaDescription.class);
                    intent.putExtra("actiontype", item.getActionOnClickType());
                    intent.putExtra("actionuri", item.getActionOnClick());
                    intent.putExtra("title", title);
                    intent.putExtra("award", "" + item.getAwardCoin());
                    intent.putExtra("html", item.getHtmlDescription());
                    // The whole suggestion is also passed under the key "suggest", alongside the
                    // individual fields above.
                    intent.putExtra("suggest", item);
                    page.startActivity(intent);
                }
            }
        });
        return view;
    }
}
