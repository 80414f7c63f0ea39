/*
 * Shows the takeout module screen. It reads a title, a module code and a module URL from the
 * launching intent, builds the header and a "more modules" panel, and adds TakeOutHomeFragment for
 * that URL into frameLayout_home. The check box check_more shows and hides the panel, and initData
 * fills the panel or hides the check box when the fetch fails. A tap on a panel entry either
 * closes the panel, opens ModuleHomeActivity, opens HomeActivity with a skin taken from the app
 * config, or opens LoadActivity for the entry's URL. The activity registers on EventBus's default
 * bus in onCreate and unregisters in onDestroy.
 */
package cn.calsaza.uikit.ui.takeout;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calsaza.business.model.AppConfigModel;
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
import cn.calsaza.uikit.ui.home.HomeActivity;
import cn.calsaza.uikit.ui.widget.MoreModuleLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 外卖首页模块入口
 */
public class TakeOutHomeActivity extends BaseActivity{
    /**
     * Created once in initView from moduleUrl and added to the fragment manager there.
     */
    private Fragment takeOutHomeFragment = null;
    /**
     * Used only by initData to fetch the entries of the more-modules panel.
     */
    private HouseHomeClientFactory houseHomeClientFactory = new HouseHomeClientFactory();
    private Context context;
    /**
     * Read from the intent extras. Each one becomes "" when the intent has no extras bundle or
     * lacks that key.
     */
    private String moduleName, moduleCode, moduleUrl;
    private MoreModuleLayout moreModuleLayout;
    private CheckBox moreCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bus holds this activity from here until the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_takeout_home);
        context = getApplicationContext();
        // The extras must be read before initView, because the title view and the same-module
        // check both use them.
        if (getIntent() != null){
            Bundle bundle = getIntent().getExtras();
            moduleName = bundle == null ? "" : bundle.getString("title", "");
            moduleCode = bundle == null ? "" : bundle.getString("moduleCode", "");
            moduleUrl = bundle == null ? "" : bundle.getString("moduleUrl", "");
        }
        // initView runs first so that moreCheck and moreModuleLayout exist before the list
        // callbacks in initData touch them.
        initView();
        initData();
    }

    @Override
    protected void registerStores() {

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
    }

    private void initView() {
        LinearLayout rootView = getView(R.id.layout_root);
        // Top padding equal to the status bar height keeps the header below the status bar.
        rootView.setPadding(0, super.getStatusBarHeight(), 0, 0);
        getView(R.id.iv_back).setOnClickListener(view -> super.onBackPressed());
        ((TextView) getView(R.id.tv_title)).setText(moduleName);
            moreModuleLayout = getView(R.id.layout_more_module);
            // Routes a tapped entry by its code, in this order: origin module codes, then home
            // navigation codes, then any other code treated as a page URL.
            moreModuleLayout.setOnClickModuleListener((name, code, url) -> {
                if(isOriginModuleCode(code)){
                    // Tapping the module already on screen only closes the panel, so the same
                    // screen is not opened again.
                    if(moduleCode.equals(code)){
                        moreCheck.setChecked(false);
                        return;
                    }
                    moreCheck.setChecked(false);
                    ModuleHomeActivity.open(this, name, code, url);
                } else if(isHomeNavCode(code)){
                    moreCheck.setChecked(false);
                    HNClientFactory hnClientFactory = new HNClientFactory();
                    // On failure HomeActivity opens with an empty skin. On success it opens with
                    // the config's home skin, and a null result opens nothing.
                    hnClientFactory.getAppConfigInfo(new HNCallback<AppConfigModel, HNError>() {
                        @Override
                        public void onFail(HNError e) {
                            HomeActivity.open(TakeOutHomeActivity.this, url, "");
                        }

                        @Override
                        public void onSuccess(AppConfigModel data) {
                            if(data != null){
                                HomeActivity.open(TakeOutHomeActivity.this, url, data.getHomeSkin());
                            }
                        }
                    });

                } else {
                    openDetailPage(url);
                }
            });
            // Assigned after the click listener above, which is safe because that listener only
            // runs on a user tap after initView returns.
            moreCheck = getView(R.id.check_more);
            // The panel is visible only while the box is checked, so each route above unchecks the
            // box to close the panel.
            moreCheck.setOnCheckedChangeListener((compoundButton, isChecked)->{
                moreModuleLayout.setVisibility(isChecked? View.VISIBLE : View.GONE);
            });

            takeOutHomeFragment = TakeOutHomeFragment.newInstance(moduleUrl);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.frameLayout_home, takeOutHomeFragment)
                    .commit();

    }

    private void openDetailPage(String path) {
        // A null or empty path is ignored, so entries without a URL do nothing.
        if(TextUtils.isEmpty(path)) return;
        LoadActivity.open(this, path);
    }

    @Override
    protected void initData() {
        // Failure hides the toggle. Success shows it and hands the converted entries to the panel.
        // Both return early if moreCheck was never assigned.
        houseHomeClientFactory.getMoreModuleList(new HNCallback<List<MoreModuleResp>, HNError>() {
            @Override
            public void onFail(HNError e) {
                if(moreCheck == null) return;
                moreCheck.setVisibility(View.GONE);
            }
            @Override
            public void onSuccess(List<MoreModuleResp> data) {
                if(moreCheck == null) return;
                moreCheck.setVisibility(View.VISIBLE);
                List<FuncResp> modules = new ArrayList<>();
                // Copies name, code, icon URL and URL into a FuncResp for each entry, keeping the
                // server order. For example, three entries produce a three-item panel in the same
                // order.
                for (MoreModuleResp moreModule : data) {
                    FuncResp module = new FuncResp();
                    module.setName(moreModule.getName());
                    module.setCode(moreModule.getCode());
                    module.setIconUrl(moreModule.getIconUrl());
                    module.setUrl(moreModule.getUrl());
                    modules.add(module);
                }
                moreModuleLayout.refreshModule(modules);


            }
        });
    }

}
