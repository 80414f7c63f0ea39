/*
 * Pairs a tab title with the fragment that the pager shows under it.
 */
package cn.calsaza.uikit.ui.widget.pager;

import android.support.v4.app.Fragment;

/**
 * A pager page: its tab title and its fragment.
 */
public class PageFragment {
    private final String mTitle;
    private final Fragment mFragment;

    public PageFragment(String title, Fragment fragment) {
        this.mTitle = title;
        this.mFragment = fragment;
    }

    public String getTitle() {
        return mTitle;
    }

    public Fragment getFragment() {
        return mFragment;
    }
}
