/*
 * Feeds a view pager with a caller-supplied list of fragments and labels the tabs with strings
 * read from the owning page.
 */
package ir.tapsell.tapselldevelopersdk;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    final FirstPage page;
    List<Fragment> fragments;

    public TabPagerAdapter(FirstPage page, FragmentManager fm, List fragmentsNeedSet) {
        super(fm);
        this.page = page;
        this.fragments = fragmentsNeedSet;
        // A null list is rejected here, so getItem and getCount never have to check for it.
        if (this.fragments == null)
            throw new NullPointerException("fragment list cannot be null");
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Index zero gets the ctalist_title string. Every other position gets market_title.
        if (position == 0) {
            return page.getString(R.string.ctalist_title);
        } else {
            return page.getString(R.string.market_title);
        }
    }
}
