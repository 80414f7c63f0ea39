package cn.calsaza.uikit.base;

import android.os.Bundle;
import android.view.View;

import cn.calsaza.business.store.Store;
import cn.calsaza.nativeui.HNBaseActivity;
import cn.calsaza.nativeui.common.event.EventOnPageRefresh;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the module homes (news, takeout): view lookup, store registration and the module codes
 * that have a native home.
 */
public abstract class BaseActivity extends HNBaseActivity {
    /** Module codes with a native home. */
    public static final String MODULE_CODE_ARTICLE = "article";
    public static final String MODULE_CODE_TAKEOUT = "takeout";
    /** The module code of the home page. */
    public static final String NAV_CODE_HOME = "home";

    /** The homes add their pages in onCreate; restoring the saved ones as well would show each twice. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
    }

    protected abstract void initData();

    protected abstract void registerStores();

    /** No screen looks a store up again, so none is kept. */
    protected void registerStore(String key, Store store) {
    }

    public <T extends View> T getView(int id) {
        return findViewById(id);
    }

    protected boolean isOriginModuleCode(String code) {
        return MODULE_CODE_ARTICLE.equals(code) || MODULE_CODE_TAKEOUT.equals(code);
    }

    protected boolean isHomeNavCode(String code) {
        return NAV_CODE_HOME.equals(code);
    }

    /**
     * Posted after a page's sign-in or a forced logout: the page is built again for the new state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageRefresh(EventOnPageRefresh event) {
        recreate();
    }
}
