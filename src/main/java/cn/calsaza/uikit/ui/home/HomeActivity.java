/*
 * Shows the home page: two native module lists (classified info and recommended businesses) above
 * a web page fragment loaded from the launch url. open() puts the url and the home skin into the
 * intent. onCreate pads the root below the status bar and gives each list its labels and click
 * handlers. It adds the PageLoadFragment only on a fresh start, then calls loadModules.
 * loadModules starts three independent requests: the two lists, and the site's full function list,
 * from which each list's "view more" target is picked by module code.
 */
package cn.calsaza.uikit.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.calsaza.nativeui.HNBaseActivity;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.server.client.HNClientFactory;
import cn.calsaza.nativeui.server.client.HouseHomeClientFactory;
import cn.calsaza.nativeui.server.resp.FuncResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.model.BusinessInfo;
import cn.calsaza.uikit.model.CityResold;
import cn.calsaza.uikit.ui.LoadActivity;
import cn.calsaza.uikit.ui.ModuleHomeActivity;
import cn.calsaza.uikit.ui.widget.ClassifiedInfoLayout;
import cn.calsaza.uikit.ui.widget.HomeBRecommendBusinessLayout;

import java.util.List;

/**
 * The home page: the home modules (classified info, recommended businesses) above the web home.
 */
public class HomeActivity extends HNBaseActivity {
    /**
     * Intent key of the web home's url; onCreate reads it to build the PageLoadFragment in the
     * frame.
     */
    public static final String EXTRA_URL = "url";
    /** The app config's home skin, kept with the page. */
    public static final String EXTRA_HOME_SKIN = "homeSkin";
    /** The code of the recommended businesses among the site's modules. */
    private static final String MODULE_CODE_BUSINESS = "business";

    /**
     * Both layouts are assigned in onCreate before loadModules starts, so every request callback
     * finds them set.
     */
    private ClassifiedInfoLayout mClassifiedInfoLayout;
    private HomeBRecommendBusinessLayout mRecommendBusinessLayout;

    /**
     * Launches the home with the url for its web page and the home skin, both carried as intent
     * extras under the keys above.
     */
    public static void open(Activity activity, String url, String homeSkin) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_HOME_SKIN, homeSkin);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Moves the whole content down by the status bar height.
        findViewById(R.id.layout_root).setPadding(0, getStatusBarHeight(), 0, 0);

        mClassifiedInfoLayout = findViewById(R.id.layout_classified_info);
        // The six strings go in this order: title, ads title, view-more label, empty text, item
        // tag and ad tag. The business layout below takes its strings in the same order.
        mClassifiedInfoLayout.refreshText(getString(R.string.home_text_info), getString(R.string.home_text_info_ads),
                getString(R.string.home_view_more), getString(R.string.home_no_data),
                getString(R.string.home_tag_info), getString(R.string.home_tag_ad));
        // Row links open in LoadActivity through openPage, which drops empty urls. "More" opens
        // the module's own home with its name, code and url.
        mClassifiedInfoLayout.setOnClickInfoListener(new ClassifiedInfoLayout.OnClickInfoListener() {
            @Override
            public void onClickLink(String url) {
                openPage(url);
            }

            @Override
            public void onClickModuleMore(String code, String name, String url) {
                ModuleHomeActivity.open(HomeActivity.this, name, code, url);
            }
        });

        mRecommendBusinessLayout = findViewById(R.id.layout_recommend_business);
        mRecommendBusinessLayout.refreshText(getString(R.string.home_text_business), getString(R.string.home_text_business_ads),
                getString(R.string.home_view_more), getString(R.string.home_no_data),
                getString(R.string.home_tag_business), getString(R.string.home_tag_ad));
        mRecommendBusinessLayout.setOnClickRecommendBusinessListener(new HomeBRecommendBusinessLayout.OnClickRecommendBusinessListener() {
            @Override
            public void onClickLink(String url) {
                openPage(url);
            }

            @Override
            public void onCallPhone(String phone) {
                // ACTION_DIAL only puts the number into the dialer; the user still places the
                // call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
            }
        });

        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // fragment itself. Adding it again would put a second web page into the same frame.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frameLayout_home, PageLoadFragment.newInstance(getIntent().getStringExtra(EXTRA_URL)))
                    .commit();
        }
        // Runs on every create, including recreation, so the module lists are fetched again each
        // time.
        loadModules();
    }

    /**
     * The three requests are independent and their callbacks can return in any order. Each
     * callback calls only its own refresh method on its own layout, so no callback depends on
     * another having run.
     */
    private void loadModules() {
        HouseHomeClientFactory houseHomeClientFactory = new HouseHomeClientFactory();
        houseHomeClientFactory.getClassifiedInfoList(new HNCallback<List<CityResold>, HNError>() {
            @Override
            public void onSuccess(List<CityResold> result) {
                mClassifiedInfoLayout.refreshClassifiedInfo(result);
            }

            @Override
            public void onFail(HNError error) {
                // On failure the layout receives null instead of a list.
                mClassifiedInfoLayout.refreshClassifiedInfo(null);
            }
        });
        houseHomeClientFactory.getRecommendBusinessList(new HNCallback<List<BusinessInfo>, HNError>() {
            @Override
            public void onSuccess(List<BusinessInfo> result) {
                mRecommendBusinessLayout.refreshRecommendBusiness(result);
            }

            @Override
            public void onFail(HNError error) {
                mRecommendBusinessLayout.refreshRecommendBusiness(null);
            }
        });
        // "View more" of each module opens that module, when the site has it.
        new HNClientFactory().getAllFuncInfoList(new HNCallback<List<FuncResp>, HNError>() {
            @Override
            public void onSuccess(List<FuncResp> result) {
                // The classified layout supplies its own module code and receives the whole
                // FuncResp. The business layout receives only the url, or null when the site has
                // no module with the code "business".
                mClassifiedInfoLayout.refreshMore(findModule(result, mClassifiedInfoLayout.moduleCode()));
                FuncResp business = findModule(result, MODULE_CODE_BUSINESS);
                mRecommendBusinessLayout.refreshMore(business == null ? null : business.getUrl());
            }

            @Override
            public void onFail(HNError error) {
                // A failed function list leaves both layouts with no "more" target.
                mClassifiedInfoLayout.refreshMore(null);
                mRecommendBusinessLayout.refreshMore(null);
            }
        });
    }

    /**
     * Scans the list in order and returns the first module whose code equals the given code, or
     * null for a null list or no match. code.equals is called on the argument, so code must not be
     * null; a module whose own code is null never matches.
     */
    private static FuncResp findModule(List<FuncResp> modules, String code) {
        if (modules != null) {
            for (FuncResp module : modules) {
                if (code.equals(module.getCode())) {
                    return module;
                }
            }
        }
        return null;
    }

    /**
     * A null or empty url is ignored, so a row without a link does nothing when tapped.
     */
    private void openPage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        LoadActivity.open(this, url);
    }
}
