package ir.tapsell.tapselldevelopersdk;

import android.support.v4.app.h;
import android.support.v4.app.m;
import android.support.v4.app.q;

import java.util.List;

public class TabPagerAdapter extends q {

    final FirstPage page;
    List<h> fragments;

    public TabPagerAdapter(FirstPage page, m fm, List fragmentsNeedSet) {
        super(fm);
        this.page = page;
        this.fragments = fragmentsNeedSet;
        if (this.fragments == null)
            throw new NullPointerException("fragment list cannot be null");
    }

    @Override
    public h a(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int b() {
        return this.fragments.size();
    }

    @Override
    public CharSequence c(int position) {
        if (position == 0) {
            return page.getString(R.string.ctalist_title);
        } else {
            return page.getString(R.string.market_title);
        }
    }
}
