/*
 * Hosts a bottom-navigation screen with five pages, switched by showing and hiding fragments in
 * one container. Page 0 is the news home fragment, added in initView. Pages 1 to 4 (a media tab
 * and three web pages built from the user path) are appended in initData, which then selects page
 * 0, so initView must run first. Every page change goes through refreshCurrentPage, which tracks
 * the visible fragment in currentFragment and adds each non-home page to the container on its
 * first visit only. A checkbox toggles a "more modules" panel that is filled from a server list,
 * and each module click is routed by its code.
 */
package cn.calsaza.uikit.ui.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calsaza.business.API;
import cn.calsaza.business.model.AppConfigModel;
import cn.calsaza.business.store.AliPayStore;
import cn.calsaza.business.store.AppStore;
import cn.calsaza.business.store.QQStore;
import cn.calsaza.business.store.UMengStore;
import cn.calsaza.business.store.WeChatStore;
import cn.calsaza.business.store.WeiboStore;
import cn.calsaza.function.util.AccountUtils;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.server.client.HNClientFactory;
import cn.calsaza.nativeui.server.client.HouseHomeClientFactory;
import cn.calsaza.nativeui.server.resp.FuncResp;
import cn.calsaza.nativeui.server.resp.MoreModuleResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.BaseActivity;
import cn.calsaza.uikit.ui.LoadActivity;
import cn.calsaza.uikit.ui.ModuleHomeActivity;
import cn.calsaza.uikit.ui.home.HNHomeFragment;
import cn.calsaza.uikit.ui.home.HomeActivity;
import cn.calsaza.uikit.ui.home.PageLoadFragment;
import cn.calsaza.uikit.ui.widget.MoreModuleLayout;
import cn.calsaza.uikit.ui.widget.NewsBottomNavBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NewsHomeActivity extends BaseActivity {

    private final String TAG = NewsHomeActivity.class.getSimpleName();

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_IS_HOME = "isHome";

    private RelativeLayout titleBarLayout;

    private MoreModuleLayout moreModuleLayout;

    private CheckBox moreCheck;

    private NewsBottomNavBar bottomNavBar;

    private final List<HNHomeFragment> pageList = new ArrayList<>();

    private Fragment currentFragment;

    /**
     * 保存当前显示的 Fragment 在 {@link #pageList} 康总共值的索引位置
     */
    private int currentPosition = 0; // 当前位置

    //记录上一次点的位置
    private int lastPosition = 0;

    private boolean isHome = false;

    /**
     * 是否为首次显示首页
     */
    private static boolean isFirstOpen = true;

    private Context context;

    private String title;

    private String moduleUrl;

    private HouseHomeClientFactory houseHomeClientFactory = new HouseHomeClientFactory();


    /**
     * 打开 NewsHomeActivity
     *
     * @param context 上下文
     * @param title   页面标题
     * @param isHome  是否只作为页面显示，当为 true 时不需要显示返回按钮，false 则正常
     */
    public static void open(Activity context, String title, boolean isHome) {
        // A null or destroyed caller is ignored silently and no page is started.
        if (context == null || context.isDestroyed()) {
            return;
        }
        Intent intent = new Intent(context, NewsHomeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_TITLE, title);
        bundle.putBoolean(EXTRA_IS_HOME, isHome);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_news_home);

        context = getApplicationContext();

        if (getIntent() != null) {
            Bundle extraData = getIntent().getExtras();
            // Missing extras leave the title empty and isHome false, so the title bar and back
            // button are shown.
            title = extraData == null ? "" : extraData.getString(EXTRA_TITLE, "");
            isHome = extraData != null && extraData.getBoolean(EXTRA_IS_HOME, false);
        }

        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getSwipeBackLayout().setEnableGesture(true);
        registerStores();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isFirstOpen is static, so the flag is shared by every instance in the process. It is
        // cleared the first time any instance resumes while showing page 0.
        if (isCurrentPageHome() && isFirstOpen) {
            isFirstOpen = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 判断当前显示的页面是否为首页
     *
     * @return boolean true - 当前页面为首页
     */
    private boolean isCurrentPageHome() {
        // This is true only while page 0 is visible, because only that page holds a
        // NewsHomeFragment.
        return currentFragment instanceof NewsHomeFragment;
    }

    private void initView() {
        if (!isHome) {
            // When not used as a home page, the root is pushed below the status bar so the visible
            // title bar does not sit under it. In home mode the title bar is hidden instead.
            final LinearLayout layoutRoot = getView(R.id.layout_root);
            layoutRoot.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        titleBarLayout = getView(R.id.layout_title_bar);
        titleBarLayout.setVisibility(isHome ? View.GONE : View.VISIBLE);
        final ImageView ivBack = getView(R.id.iv_back);
        ivBack.setOnClickListener(view -> super.onBackPressed());
        final TextView tvTitle = getView(R.id.tv_title);
        tvTitle.setText(title);


        moreModuleLayout = getView(R.id.layout_more_module);
        // Module codes are routed three ways: origin-module codes stay in-app, home-nav codes
        // reopen the home screen, and any other code opens its URL as a web page.
        moreModuleLayout.setOnClickModuleListener((name, code, url) -> {
            if (isOriginModuleCode(code)) {
                if ("article".equals(code)) {
                    // The "article" module is this screen itself, so it only closes the panel.
                    // Unchecking fires the check listener, which hides the panel.
                    moreCheck.setChecked(false);
                } else {
                    ModuleHomeActivity.open(this, name, code, url);
                }
            } else if (isHomeNavCode(code)) {
                // 跳转到首页
                new HNClientFactory().getAppConfigInfo(new HNCallback<AppConfigModel, HNError>() {
                    @Override
                    public void onFail(HNError error) {
                        HomeActivity.open(NewsHomeActivity.this, url, "");
                    }

                    @Override
                    public void onSuccess(AppConfigModel result) {
                        if (result != null) {
                            HomeActivity.open(NewsHomeActivity.this, url, result.getHomeSkin());
                        }
                    }
                });

            } else {
                openDetailPage(url);
            }
        });
        moreCheck = getView(R.id.check_more);
        moreCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The listener flips the current visibility rather than reading isChecked. Panel and
            // checkbox stay in step only while every change goes through this listener.
            moreModuleLayout.setVisibility(View.GONE == moreModuleLayout.getVisibility() ? View.VISIBLE : View.GONE);
        });
        bottomNavBar = getView(R.id.layout_bottom_nav_bar);
        bottomNavBar.setOnClickNavItemListener(position -> {
            // Tapping the already selected item does nothing, so its page is not re-shown.
            if (currentPosition == position) {
                return;
            }
            currentPosition = position;
            // lastPosition holds the previous selection so only that item is cleared. Example:
            // from 0, tapping 3 unselects 0, selects 3, shows page 3 and sets lastPosition to 3.
            bottomNavBar.refreshBottomNavigationUnSelected(lastPosition);
            bottomNavBar.refreshBottomNavigationSelected(currentPosition);
            refreshCurrentPage(currentPosition); // 刷新当前选择的位置
            lastPosition = currentPosition;
        });

        NewsHomeFragment newsHomeFragment = NewsHomeFragment.newInstance(isHome);
        // The first-load flag of page 0 is never read, because refreshCurrentPage only shows
        // position 0 and the fragment is added to the container right here.
        pageList.add(new HNHomeFragment(newsHomeFragment, true));
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        currentFragment = newsHomeFragment;
        transaction.add(R.id.frameLayout_home, currentFragment).commit();
    }

    private void openDetailPage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        LoadActivity.open(this, url);
    }


    @Override
    protected void initData() {
        // Without a stored config, the API base URL is used as the root for the web pages below.
        AppConfigModel config = AccountUtils.getAppConfigs(context);
        String userPath;
        if (config == null) {
            userPath = API.getInstance().getBaseUrl();
        } else {
            userPath = config.getUserIndex();
        }
        // 将页面的 Fragment 对象保存到列表中
        pageList.add(new HNHomeFragment(MediaTabFragment.newInstance(isHome), true));
        // The list order must match the bottom bar's item order, because nav positions index
        // pageList directly. Example: a user path "U" gives page 2 "U/follow.html" and page 4 "U"
        // itself.
        pageList.add(new HNHomeFragment(PageLoadFragment.newInstance(userPath + "/fabu-article.html"), true));
        pageList.add(new HNHomeFragment(PageLoadFragment.newInstance(userPath + "/follow.html"), true));
        pageList.add(new HNHomeFragment(PageLoadFragment.newInstance(userPath), true));

        // 恢复当前导航栏所以按钮的初始状态，并选择首页
        bottomNavBar.resetAllBottomNavigation();
        // currentPosition is still 0 here, so the bar and the container both start on the home
        // page.
        bottomNavBar.refreshBottomNavigationSelected(currentPosition);
        // 选择首页
        refreshCurrentPage(currentPosition);

        // If the request fails, the check is hidden so the panel cannot be opened. On success,
        // each server item is copied into a FuncResp with the same name, code, icon and URL, in
        // the server's order.
        houseHomeClientFactory.getMoreModuleList(new HNCallback<List<MoreModuleResp>, HNError>() {
            @Override
            public void onFail(HNError error) {
                // The null check on moreCheck lets a late callback return quietly when the view
                // was never set up.
                if (moreCheck == null) {
                    return;
                }
                moreCheck.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(List<MoreModuleResp> result) {
                if (moreCheck == null) {
                    return;
                }
                moreCheck.setVisibility(View.VISIBLE);
                List<FuncResp> list = new ArrayList<>();
                for (MoreModuleResp item : result) {
                    FuncResp funcResp = new FuncResp();
                    funcResp.setName(item.getName());
                    funcResp.setCode(item.getCode());
                    funcResp.setIconUrl(item.getIconUrl());
                    funcResp.setUrl(item.getUrl());
                    list.add(funcResp);
                }
                moreModuleLayout.refreshModule(list);
            }
        });
    }


    /**
     * 注册 store
     */
    @Override
    protected void registerStores() {
        // Each store is registered under a fixed string key, once per onPostCreate.
        registerStore("store_app_config", new AppStore());
        registerStore("store_qq", new QQStore());
        registerStore("store_wechat", new WeChatStore());
        registerStore("store_weibo", new WeiboStore());
        registerStore("store_umeng", new UMengStore());
        registerStore("store_alipay", new AliPayStore());

    }


    /**
     * 刷新当前栏目页面内容
     *
     * @param position index of pageList
     */
    private void refreshCurrentPage(int position) {
        // currentPosition is updated even when the checks below return early without changing the
        // page.
        currentPosition = position;
        if (pageList.isEmpty()) {
            return;
        }
        // A position past the end is ignored. With five pages, position 5 fails because 5 < 6.
        if (pageList.size() < position + 1) {
            return;
        }
        final HNHomeFragment homeFragment = pageList.get(position);
        if (homeFragment == null) {
            return;
        }
        Fragment targetPage = homeFragment.getFragment();
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // 优先判断当前显示的 Fragment 是否已准备好
        if (currentFragment != null) {
            // Hiding the old page and showing the new one are in one transaction, so the two
            // change together.
            transaction.hide(currentFragment);
        }

        // Page 0 was added in initView, so it is only ever shown here and never added again.
        if (position == 0) {
            // 若当前显示的 Fragment 是首页，则仅需隐藏，显示已经加载过的 Fragment 即可
            transaction.show(targetPage).commitAllowingStateLoss();
            currentFragment = targetPage;
            return;
        }
        // A page is added to the container on its first visit only and then marked as loaded.
        // Later visits just show the same hidden instance, which keeps its state.
        if (homeFragment.isFirstLoad()) { // 判断当前需要显示的 Fragment 是否是第一次加载
            transaction.add(R.id.frameLayout_home, targetPage).show(targetPage).commitAllowingStateLoss();
            homeFragment.setFirstLoad(false); // 更新已加载过的状态
            currentFragment = targetPage;
        } else {
            transaction.show(targetPage).commitAllowingStateLoss();
            currentFragment = targetPage;
        }
    }

}
