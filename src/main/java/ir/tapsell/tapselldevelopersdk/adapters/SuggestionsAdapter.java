/*
 * Supplies suggestion rows to a list view by wrapping each model in a SuggestionListItem. The row
 * built for position zero is kept and available through getFirstView.
 */
package ir.tapsell.tapselldevelopersdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ir.tapsell.tapselldevelopersdk.FirstPage;
import ir.tapsell.tapselldevelopersdk.developer.models.SuggestedCallToActionsItem;

import java.util.List;

public class SuggestionsAdapter extends BaseAdapter {

    private List<SuggestedCallToActionsItem> items;
    private View firstView;
    private FirstPage page;

    public SuggestionsAdapter(List<SuggestedCallToActionsItem> items, FirstPage page) {
        this.items = items;
        this.page = page;
    }

    /**
     * Returns null until position zero has been built. After that it returns the most recently
     * built view for that position.
     */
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
        SuggestedCallToActionsItem current = items.get(position);
        SuggestionListItem item = new SuggestionListItem(current, current.getIconUrl(),
                current.getTitle(), "" + current.getAwardCoin(), page);
        View view = item.createView((LayoutInflater) page.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        if (position == 0) {
            firstView = view;
        }

        return view;
    }
}
