/*
 * Represents one product row in the market list: it builds the row view and runs the purchase flow
 * when the row is tapped. A tap calls confirmPurchase, which compares the wallet balance with the
 * price and shows either a not-enough-coins dialog or a confirmation dialog. Confirming calls
 * purchase, which sends a POST request. On success, purchase notifies the purchase listener and
 * then finishes or refreshes the owning page, depending on the wallet mode.
 */
package ir.tapsell.tapselldevelopersdk.adapters;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ir.tapsell.tapselldevelopersdk.FirstPage;
import ir.tapsell.tapselldevelopersdk.R;
import ir.tapsell.tapselldevelopersdk.developer.TapsellDeveloperInfo;
import ir.tapsell.tapselldevelopersdk.developer.models.AvailableProductItem;
import ir.tapsell.tapselldevelopersdk.services.ServiceEndpoints;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.core.HttpConnectionHelper;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.HttpRequestSample;
import ir.tapsell.tapselldevelopersdk.styledview.DonutProgress;
import ir.tapsell.tapselldevelopersdk.styledview.StyledDialog;
import ir.tapsell.tapselldevelopersdk.ui.UiProvider;
import ir.tapsell.tapselldevelopersdk.utils.UserWallet;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AvailableProductListItem {

    /**
     * The owning activity. It is the context for dialogs and toasts and receives the refresh,
     * finish and failure calls.
     */
    FirstPage page;
    AvailableProductItem item;
    String logoUrl;
    String title;
    /**
     * The price as decimal text. confirmPurchase parses it with Integer.valueOf, so it must hold
     * an integer, as the adapter's "" + getCoinPrice() does.
     */
    String coinPriceText;

    public AvailableProductListItem(AvailableProductItem item, String title, String logoUrl, String coinPriceText, FirstPage page) {
        this.title = title;
        this.item = item;
        this.logoUrl = logoUrl;
        this.coinPriceText = coinPriceText;
        this.page = page;
    }

    /**
     * Shows a loading dialog, then posts to the purchase endpoint built from this product's GUID.
     * The dialog stays up until postPorcess runs after the request completes.
     */
    final void purchase() {
        final ProgressDialog dialog = new ProgressDialog(page);

        dialog.setTitle(page.getResources().getString(R.string.loading_title));
        dialog.setMessage(page.getResources().getString(R.string.loading_mes));
        dialog.show();

        Map<String, String> headers = new HashMap<>();

        HttpRequestSample<Void, UUID> request =
                new HttpRequestSample<Void, UUID>(ServiceEndpoints.getPurchaseUrl(item.getGuid().toString()), headers, "POST", page) {

                    @Override
                    public UUID successfull(String response, Void param) {
                        // The body arrives quoted, so every double quote is stripped before
                        // parsing. A body that is not a UUID makes UUID.fromString throw
                        // IllegalArgumentException.
                        return UUID.fromString(response.replace("\"", ""));
                    }

                    @Override
                    public UUID failed(final int statusCode, Void param) {
                        // Returns null on failure. postPorcess acts on the success flag, not on
                        // this value.
                        return null;
                    }

                    @Override
                    public void postPorcess(boolean success, UUID result) {
                        // The base class handling runs first, then the loading dialog is dismissed
                        // for both outcomes.
                        super.postPorcess(success, result);
                        dialog.dismiss();
                        if (!success) {
                            page.onRequestFailed(false, false);
                        } else {
                            // The literal 1 is the value of Toast.LENGTH_LONG.
                            Toast.makeText(page, page.getResources().getString(R.string.purchased), 1).show();
                            // The listener receives the product SKU and the UUID returned by the
                            // server.
                            TapsellDeveloperInfo.getInstance().getPurchaseNotifier().notifyPurchased(item.getSku(), result);

                            // In direct purchase mode the page closes after a purchase; otherwise
                            // refresh is called on it.
                            if (UserWallet.getInstance(page).isDirectPurchaseMode()) {
                                page.finish();
                            } else {
                                page.refresh();
                            }
                        }
                    }
                };

        HttpConnectionHelper.getInstance().makeHttpConnection(request, page);
    }

    /**
     * Inflates a fresh row on each call with a null parent, fills in the logo, title and price,
     * and wires a tap to confirmPurchase.
     */
    public View createView(LayoutInflater layoutInflater) {

        View view = layoutInflater.inflate(R.layout.marketlistitemlayout, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.logo);
        TextView txtTitle = (TextView) view.findViewById(R.id.title);
        TextView txtCoin = (TextView) view.findViewById(R.id.coins);

        UiProvider.getInstance(layoutInflater.getContext()).showLogo(logoUrl, imageView);
        txtTitle.setText(title);
        txtCoin.setText(coinPriceText);
        txtCoin.setTextColor(view.getContext().getResources().getColor(R.color.tapsell_pen_color2));

        DonutProgress progress = (DonutProgress) view.findViewById(R.id.donut_progress);

        // The ring shows balance over price as a percentage, capped at 100. With 30 coins and a
        // 120-coin price: 0.25 * 100 = 25. With 300 coins the result is 250, capped to 100. A zero
        // price gives an infinite float that casts to Integer.MAX_VALUE and is capped. If the
        // balance is also zero the result is NaN, which casts to 0.
        progress.setProgress(Math.min((int) (((float) UserWallet.getInstance(view.getContext()).getCoins() / item.getCoinPrice()) * 100), 100));
        UiProvider.getInstance(layoutInflater.getContext()).setTitleTextStyle(txtTitle);
        UiProvider.getInstance(layoutInflater.getContext()).setAwardTextStyle(txtCoin);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPurchase();
            }
        });
        return view;
    }

    /**
     * Picks one of two dialogs by comparing the current wallet balance with the parsed price. Only
     * the confirmation dialog can lead to purchase.
     */
    public void confirmPurchase() {
        if (UserWallet.getInstance(page).getCoins() < Integer.valueOf(coinPriceText)) {
            // The shortfall shown to the user: a 120-coin price with 30 coins in the wallet gives
            // 90.
            int needMoney = Integer.valueOf(coinPriceText) - UserWallet.getInstance(page).getCoins();
            final StyledDialog dialog = new StyledDialog(page);
            dialog.setContentView(R.layout.styleddialogwithonebutton);

            TextView txtTitle = (TextView) dialog
                    .findViewById(R.id.txt_title);
            txtTitle.setText(page.getResources().getString(R.string.purchase_title));

            TextView txtDes = (TextView) dialog
                    .findViewById(R.id.txt_reader_description);
            txtDes.setText(page.getResources().getString(R.string.purchase_no_enough_money1) + needMoney + page.getResources().getString(R.string.purchase_no_enough_money2));

            dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Any dismissal, not only the button, switches the pager to the first tab and shows
            // the guide if it has not been shown yet.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    page.getViewPager().setCurrentItem(0);

                    if (!UserWallet.getInstance(page).isGuideShown()) {
                        page.showGuide();
                    }
                }
            });
            ((Button) dialog.findViewById(R.id.btn_cancel)).setText(page.getResources().getString(R.string.ok));

            dialog.show();
        } else {
            final StyledDialog dialog = new StyledDialog(page);
            dialog.setContentView(R.layout.styled_dialog);

            TextView txtTitle = (TextView) dialog
                    .findViewById(R.id.txt_title);
            txtTitle.setText(page.getResources().getString(R.string.purchase_title));

            TextView txtDes = (TextView) dialog
                    .findViewById(R.id.txt_reader_description);
            txtDes.setText(page.getResources().getString(R.string.purchase_body) + " " + coinPriceText);

            dialog.findViewById(R.id.btn_cancel)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

            dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirmation closes before purchase opens its own loading dialog.
                    dialog.dismiss();
                    purchase();
                }
            });
            ((Button) dialog.findViewById(R.id.btn_cancel)).setText(page.getResources().getString(R.string.cancel));
            ((Button) dialog.findViewById(R.id.btn_ok)).setText(page.getResources().getString(R.string.yes));
            dialog.show();
        }
    }
}
