package ir.tapsell.tapselldevelopersdk.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.b.a.b.f_2;
import com.b.a.b.f.c_2;

import ir.tapsell.tapselldevelopersdk.FirstPage;
import ir.tapsell.tapselldevelopersdk.R;
import ir.tapsell.tapselldevelopersdk.adapters.AvailableProductsAdapter;

public class AvailableProductsFragment extends BaseFirstPageFragment {

    private AvailableProductsAdapter adapter;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.a(inflater, container, savedInstanceState);
        suggestions = ((FirstPage) l()).getSuggestionsListResponse();

        if (suggestions != null && suggestions.getAvailableProductItems().size() != 0 || !((FirstPage) l()).dataLoaded) {
            //listview
            if (suggestions != null) {
                ListView ls = (ListView) view.findViewById(R.id.list);
                ls.setOnScrollListener(new c_2(f_2.a(), false, false));

                adapter = new AvailableProductsAdapter(suggestions.getAvailableProductItems(), (FirstPage) l());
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

    public AvailableProductsAdapter getAdapter() {
        return adapter;
    }
}
