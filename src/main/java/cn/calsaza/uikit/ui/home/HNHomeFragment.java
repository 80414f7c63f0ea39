package cn.calsaza.uikit.ui.home;

import android.support.v4.app.Fragment;

/**
 * A page of a module home: the fragment, and whether it still has to be added on first show.
 */
public class HNHomeFragment {
    private final Fragment mFragment;
    private boolean mFirstLoad;

    public HNHomeFragment(Fragment fragment, boolean firstLoad) {
        this.mFragment = fragment;
        this.mFirstLoad = firstLoad;
    }

    public Fragment getFragment() {
        return mFragment;
    }

    public boolean isFirstLoad() {
        return mFirstLoad;
    }

    public void setFirstLoad(boolean firstLoad) {
        this.mFirstLoad = firstLoad;
    }
}
