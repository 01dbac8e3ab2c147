// Stand-in for the Tapsell developer SDK's offer page: hosts the vendored offer and market tabs over a small list of its own.
package ir.tapsell.tapselldevelopersdk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.List;

import ir.tapsell.tapselldevelopersdk.developer.models.AvailableProductItem;
import ir.tapsell.tapselldevelopersdk.developer.models.SuggestedCallToActionsItem;
import ir.tapsell.tapselldevelopersdk.developer.models.SuggestionsListResponse;
import ir.tapsell.tapselldevelopersdk.fragments.AvailableProductsFragment;
import ir.tapsell.tapselldevelopersdk.fragments.SuggestionsFragment;

public class FirstPage extends DataFailedFragment {

    public static final String EXTRA_AWARD = "award";

    public boolean dataLoaded;
    private ViewPager viewPager;
    private SuggestionsListResponse suggestions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The offers and products are fixed here rather than fetched from the SDK's server: offer
        // 0 opens about:blank in the web view, offer 1 carries an HTML description, and the
        // products cost 5 and 50 coins.
        suggestions = new SuggestionsListResponse(
                Arrays.asList(
                        new SuggestedCallToActionsItem("صفحه پیشنهاد", "دیدن ", 3, "WebView:::about:blank", ""),
                        new SuggestedCallToActionsItem("بازی نمونه", "نصب ", 5, "", "<p>بازی نمونه را نصب کن</p>")),
                Arrays.asList(
                        new AvailableProductItem("sample_pack", "بسته نمونه", 5),
                        new AvailableProductItem("big_pack", "بسته بزرگ", 50)));
        dataLoaded = true;
        viewPager = new ViewPager(this);
        viewPager.setId(View.generateViewId());
        ViewPager.LayoutParams tabs = new ViewPager.LayoutParams();
        tabs.width = ViewGroup.LayoutParams.MATCH_PARENT;
        tabs.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        tabs.gravity = Gravity.TOP;
        viewPager.addView(new PagerTitleStrip(this), tabs);
        setContentView(viewPager);
        refresh();
    }

    public SuggestionsListResponse getSuggestionsListResponse() {
        return suggestions;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void refresh() {
        List<Fragment> fragments = Arrays.<Fragment>asList(new SuggestionsFragment(), new AvailableProductsFragment());
        viewPager.setAdapter(new TabPagerAdapter(this, getSupportFragmentManager(), fragments));
    }

    public void showGuide() {
        // the SDK's guide overlay is not rebuilt
    }

    public void onRequestFailed(boolean finish, boolean retry) {
        showFailedDialog(finish);
    }

    /** Reports to the opener, as the SDK does, that an ad was available and watched. */
    @Override
    public void finish() {
        Intent result = new Intent();
        result.putExtra("TAPSELL_DIRECT_CONNECTED_RESPONSE", true);
        result.putExtra("TAPSELL_DIRECT_AVAILABLE_RESPONSE", true);
        result.putExtra("TAPSELL_DIRECT_AWARD_RESPONSE", getIntent().getIntExtra(EXTRA_AWARD, 0));
        setResult(RESULT_OK, result);
        super.finish();
    }
}
