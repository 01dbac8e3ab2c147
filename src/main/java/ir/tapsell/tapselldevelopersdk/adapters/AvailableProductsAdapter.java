/*
 * Supplies market rows to a list view by building an AvailableProductListItem for each position.
 * It remembers the row at position zero, which callers can fetch through getFirstView.
 */
package ir.tapsell.tapselldevelopersdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ir.tapsell.tapselldevelopersdk.FirstPage;
import ir.tapsell.tapselldevelopersdk.developer.models.AvailableProductItem;
import ir.tapsell.tapselldevelopersdk.utils.UserWallet;

import java.util.List;

public class AvailableProductsAdapter extends BaseAdapter {

    private List<AvailableProductItem> items;
    /**
     * The last view built for position zero. It stays null until that row has been requested.
     */
    private View firstView;
    private AvailableProductListItem firstListItem;
    private FirstPage page;

    public AvailableProductsAdapter(List<AvailableProductItem> items, FirstPage page) {
        this.items = items;
        this.page = page;
    }

    public View getFirstView() {
        return firstView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AvailableProductItem current = items.get(position);
        AvailableProductListItem item = new AvailableProductListItem(current, current.getTitle(), current.getIconUrl(), "" + current.getCoinPrice(), this.page);
        View view = item.createView((LayoutInflater) page.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        if (position == 0) {
            // In direct purchase mode the purchase dialog of the first product opens once
            if (firstListItem == null) {
                if (UserWallet.getInstance(page).isDirectPurchaseMode()) {
                    item.confirmPurchase();
                }
            }
            firstListItem = item;
            firstView = view;
        }
        return view;
    }
}
