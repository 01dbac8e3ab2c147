/*
 * Shows the market tab using the suggestions response held by the owning FirstPage. It lists the
 * response's available products. Once data has loaded and there is no product to list, it hides
 * the list and shows a no-item message instead.
 */
package ir.tapsell.tapselldevelopersdk.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import ir.tapsell.tapselldevelopersdk.FirstPage;
import ir.tapsell.tapselldevelopersdk.R;
import ir.tapsell.tapselldevelopersdk.adapters.AvailableProductsAdapter;

public class AvailableProductsFragment extends BaseFirstPageFragment {

    private AvailableProductsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        suggestions = ((FirstPage) getActivity()).getSuggestionsListResponse();

        // && binds before ||, so this branch runs while data is still loading or whenever products
        // exist. Before loading finishes the response may be null, which leaves the list without
        // an adapter.
        if (suggestions != null && suggestions.getAvailableProductItems().size() != 0 || !((FirstPage) getActivity()).dataLoaded) {
            //listview
            if (suggestions != null) {
                ListView ls = (ListView) view.findViewById(R.id.list);
                // With both flags false, image loading continues during scroll and fling.
                ls.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false));

                adapter = new AvailableProductsAdapter(suggestions.getAvailableProductItems(), (FirstPage) getActivity());
                ls.setAdapter(adapter);
            }
        } else {
            //listview
            ListView ls = (ListView) view.findViewById(R.id.list);
            ls.setVisibility(View.GONE);

            //noitem
            TextView txtNoItem = (TextView) view.findViewById(R.id.noitem);
            txtNoItem.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Null until onCreateView has built a list from a non-null response.
     */
    public AvailableProductsAdapter getAdapter() {
        return adapter;
    }
}
