/*
 * Shows the suggestions tab using the response held by the owning FirstPage. Non-empty data, or
 * data that is still loading, goes to the list. Once data has loaded with no suggestions, the list
 * is hidden. The tab then shows either the response's disabled message with a button to the second
 * tab, or a plain no-item text.
 */
package ir.tapsell.tapselldevelopersdk.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import ir.tapsell.tapselldevelopersdk.FirstPage;
import ir.tapsell.tapselldevelopersdk.R;
import ir.tapsell.tapselldevelopersdk.adapters.SuggestionsAdapter;

public class SuggestionsFragment extends BaseFirstPageFragment {

    private SuggestionsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        suggestions = ((FirstPage) getActivity()).getSuggestionsListResponse();

        // && binds before ||, so this branch runs while data is still loading or whenever
        // suggestions exist.
        if (suggestions != null && suggestions.getSuggestions().size() != 0 || !((FirstPage) getActivity()).dataLoaded) {
            //listview
            if (suggestions != null) {
                ListView ls = (ListView) view.findViewById(R.id.list);
                adapter = new SuggestionsAdapter(suggestions.getSuggestions(), (FirstPage) getActivity());
                ls.setAdapter(adapter);

            }
        } else {
            //listview
            ListView ls = (ListView) view.findViewById(R.id.list);
            ls.setVisibility(View.GONE);

            //noitem
            if (suggestions.getCtaDisabled()) {

                TextView txtNoItem = (TextView) view.findViewById(R.id.cta_disabled_txt);
                txtNoItem.setText(suggestions.getCtaDisabledMessage());
                txtNoItem.setVisibility(View.VISIBLE);

                Button welcomeBackButton = (Button) view.findViewById(R.id.cta_disabled_btn);
                welcomeBackButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((FirstPage) getActivity()).getViewPager().setCurrentItem(1);
                    }
                });
                welcomeBackButton.setVisibility(View.VISIBLE);

                View btnWelcomeLayout = view.findViewById(R.id.cta_disabled_layout);
                btnWelcomeLayout.setVisibility(View.VISIBLE);

            } else {
                TextView txtNoItem = (TextView) view.findViewById(R.id.noitem);
                txtNoItem.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    /**
     * Null until onCreateView has built a list from a non-null response.
     */
    public SuggestionsAdapter getAdapter() {
        return adapter;
    }
}
