/*
 * Drives the SDK's offer page under Robolectric, with FirstPage built fresh for each test. row
 * opens a tab and builds one list row from that tab's adapter, and text reads a TextView by id.
 * The tests click rows and dialog buttons, then check the newest dialog through ShadowDialog and
 * the activities started through the page's shadow.
 */
package ir.tapsell.tapselldevelopersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import ir.tapsell.tapselldevelopersdk.fragments.AvailableProductsFragment;
import ir.tapsell.tapselldevelopersdk.fragments.SuggestionsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The ad SDK's offer page: the offers tab with its web and described offers, the market tab and
 * its purchase dialogs, the failure dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkScreensTest {

    FirstPage page;

    @Before
    public void openPage() {
        page = Robolectric.buildActivity(FirstPage.class).setup().get();
    }

    /**
     * Idling the main looper lets the pager's pending fragment work run before the fragment's view
     * is read. The row is built fresh, with no view to reuse.
     */
    View row(int tab, int position) {
        page.getViewPager().setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        TabPagerAdapter tabs = (TabPagerAdapter) page.getViewPager().getAdapter();
        ListView list = (ListView) tabs.getItem(tab).getView().findViewById(R.id.list);
        return list.getAdapter().getView(position, null, list);
    }

    String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void offersTabListsTheOffersWithTheirAward() {
        TabPagerAdapter tabs = (TabPagerAdapter) page.getViewPager().getAdapter();
        assertEquals(page.getString(R.string.ctalist_title), tabs.getPageTitle(0));
        assertTrue(tabs.getItem(0) instanceof SuggestionsFragment);
        View offer = row(0, 0);
        // FirstPage's first offer is built from "صفحه پیشنهاد" and "دیدن " with 3 coins; the row
        // shows them joined as "دیدن صفحه پیشنهاد", with the award as +3.
        assertEquals("دیدن صفحه پیشنهاد", text(offer, R.id.title));
        assertEquals("+3", text(offer, R.id.coin));
    }

    @Test
    public void marketProductTooDearAsksForTheMissingCoinsThenShowsOffers() {
        assertTrue(((TabPagerAdapter) page.getViewPager().getAdapter()).getItem(1) instanceof AvailableProductsFragment);
        View product = row(1, 1);
        assertEquals("بسته بزرگ", text(product, R.id.title));
        assertEquals("50", text(product, R.id.coins));

        // The 50-coin big pack gets a dialog asking for 40 more coins. Cancelling it closes the
        // dialog and, once the looper idles, moves the pager to the offers tab.
        product.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.purchase_no_enough_money1) + 40
                + page.getString(R.string.purchase_no_enough_money2), text(dialog.getWindow().getDecorView(), R.id.txt_reader_description));
        dialog.findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(0, page.getViewPager().getCurrentItem());
    }

    @Test
    public void confirmedPurchaseWithoutAdServerShowsFailureDialog() {
        // Row 0 is the 5-coin sample pack, so the confirm text ends in 5. Confirming with no ad
        // server reachable ends in the failure dialog, whose button opens the wireless settings
        // and leaves the page open.
        row(1, 0).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.purchase_body) + " 5", text(confirm.getWindow().getDecorView(), R.id.txt_reader_description));
        confirm.findViewById(R.id.btn_ok).performClick();

        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(failed.isShowing());
        View content = failed.getWindow().getDecorView();
        assertEquals(page.getString(R.string.get_data_failed_title), text(content, R.id.txt_title));
        assertEquals(page.getString(R.string.check_internet), text(content, R.id.btn_ok));
        failed.findViewById(R.id.btn_ok).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
        assertFalse(page.isFinishing());
    }

    @Test
    public void webOfferOpensInTheWebViewWhichClosesWhenItsPageAnswers() {
        // Offer 0's target is "WebView:::about:blank". The click starts WebViewActivity with no
        // dialog showing, and that activity loads about:blank and shows the loading toast.
        row(0, 0).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent offer = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), offer.getComponent().getClassName());

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, offer).setup().get();
        assertEquals("about:blank", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(web.getString(R.string.loading_web_view), ShadowToast.getTextOfLatestToast());
        // A result with request code 29 and RESULT_OK makes the web activity finish.
        web.onActivityResult(29, Activity.RESULT_OK, null);
        assertTrue(web.isFinishing());
    }

    @Test
    public void offerWithADescriptionOpensItsPage() {
        // Offer 1 has no web target but has an HTML text, so it opens CtaDescription with the text
        // and the award, the award passed as the string 5.
        row(0, 1).performClick();
        Intent offer = shadowOf(page).getNextStartedActivity();
        assertEquals(CtaDescription.class.getName(), offer.getComponent().getClassName());
        assertEquals("<p>بازی نمونه را نصب کن</p>", offer.getStringExtra("html"));
        assertEquals("5", offer.getStringExtra("award"));
    }

    @Test
    public void failureDialogCancelOnlyClosesIt() {
        // With finish false, the failure dialog's cancel button closes it and the page stays open.
        page.onRequestFailed(false, false);
        Dialog failed = ShadowDialog.getLatestDialog();
        failed.findViewById(R.id.btn_cancel).performClick();
        assertFalse(failed.isShowing());
        assertFalse(page.isFinishing());
    }
}
