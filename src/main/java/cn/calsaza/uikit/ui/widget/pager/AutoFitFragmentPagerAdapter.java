package cn.calsaza.uikit.ui.widget.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages that follow the list given to {@link #refresh}; each page's title is its tab title.
 * Pages may only be appended: a page keeps its position once shown.
 */
public class AutoFitFragmentPagerAdapter extends FragmentPagerAdapter {
    private final List<PageFragment> mPages = new ArrayList<>();

    public AutoFitFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void refresh(List<PageFragment> pages) {
        mPages.clear();
        mPages.addAll(pages);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mPages.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mPages.get(position).getTitle();
    }
}
