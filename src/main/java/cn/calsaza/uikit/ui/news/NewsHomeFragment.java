/*
 * Shows the news home as a ViewPager with a tab strip. Six fixed pages take their titles from
 * entries 0 to 5 of a string-array resource. After the view is built, the categories for the
 * current city are fetched, and each one is appended as a title in mCategoryList and a page in
 * mPageFragmentList. The two lists grow in the same order, so a position picked in the channel
 * dialog is also the pager index. onCreate loads the titles, and onCreateView builds the pages,
 * reads the city id and then requests the extra categories.
 */
package cn.calsaza.uikit.ui.news;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.calsaza.function.util.DensityUtil;
import cn.calsaza.function.util.SiteCityUtils;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.server.client.NewsHomeClientFactory;
import cn.calsaza.nativeui.server.resp.NewsCategoryResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.BaseHomeFragment;
import cn.calsaza.uikit.ui.widget.pager.AutoFitFragmentPagerAdapter;
import cn.calsaza.uikit.ui.widget.pager.PageFragment;
import cn.calsaza.uikit.ui.widget.tab.HNTabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 新闻资讯首页
 */
public class NewsHomeFragment extends BaseHomeFragment {

    /**
     * Argument key, set by newInstance, that tells the fragment whether it is shown as the app's
     * home tab.
     */
    public static final String EXTRA_IS_HOME_TAB = "isHomeTAB";

    private Context mContext;


    private boolean mIsHomeTab = false;


    private ViewPager mNewsPager;

    private AutoFitFragmentPagerAdapter mNewsPagerAdapter;

    private List<PageFragment> mPageFragmentList = new ArrayList<>();

    private HNTabLayout mCategoryTabLayout;

    private ImageView mMoreChannelIV;

    private List<String> mCategoryList = new ArrayList<>();

    private int mCurrentCityId;

    private NewsHomeClientFactory newsClientFactory = new NewsHomeClientFactory();

    public static NewsHomeFragment newInstance(boolean isHome) {
        NewsHomeFragment fragment = new NewsHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_IS_HOME_TAB, isHome);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        Bundle arguments = getArguments();
        // Missing arguments are treated as not the home tab, so no status-bar padding is added.
        mIsHomeTab = arguments != null && arguments.getBoolean(EXTRA_IS_HOME_TAB, false);
        // The resource must hold at least six entries, because initView reads titles 0 to 5 for
        // the fixed pages.
        String[] categoryList =  mContext.getResources().getStringArray(R.array.news_category_tab_list);
        mCategoryList.addAll(Arrays.asList(categoryList));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_news_home, container, false);
        initView(view);
        initData();

        refreshNewsType();
        return view;
    }

    private void initView(View view) {
        // As the home tab there is no title bar above this fragment, so its root is padded below
        // the status bar.
        if (mIsHomeTab) {
            final FrameLayout layoutRoot = view.findViewById(R.id.layout_root);
            layoutRoot.setPadding(0, getStatusBarHeight(), 0, 0);
        }

        mNewsPager = view.findViewById(R.id.pager_news);
        // The child fragment manager ties the nested tab pages to this fragment's lifecycle rather
        // than the activity's.
        mNewsPagerAdapter = new AutoFitFragmentPagerAdapter(getChildFragmentManager());
        mNewsPager.setAdapter(mNewsPagerAdapter);

        // 监听ViewPager页码变化
        mNewsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mCategoryTabLayout = view.findViewById(R.id.tabLayout_news_category);
        // The tab indicator is sized in dp and converted to pixels: corner radius 2, height 3,
        // width 12.
        int topRound = DensityUtil.dip2px(mContext,2);
        mCategoryTabLayout.setSelectedTabIndicatorRoundRadius(topRound);
        mCategoryTabLayout.setSelectedTabIndicatorHeight(DensityUtil.dip2px(getActivity(), 3));
        mCategoryTabLayout.setSelectedTabIndicatorWidth(DensityUtil.dip2px(getActivity(), 12));

        // Tab titles come from the pager adapter, so the tabs follow each refresh of the page
        // list.
        mCategoryTabLayout.setupWithViewPager(mNewsPager);

        // 第一页

        // A view built again (the fragment kept) starts over from the six fixed pages and titles;
        // refreshNewsType appends the server's categories again.
        mPageFragmentList.clear();
        mCategoryList.subList(6, mCategoryList.size()).clear();
        TopNewsTabFragment topNewsTabFragment = TopNewsTabFragment.newInstance();
        // "View more media" jumps to index 2, which is the MediaTabFragment page added below.
        topNewsTabFragment.setOnViewMoreMediaListener(() -> mNewsPager.setCurrentItem(2));
        PageFragment pageFragment = new PageFragment(mCategoryList.get(0), topNewsTabFragment);
        mPageFragmentList.add(pageFragment);

        pageFragment = new PageFragment(mCategoryList.get(1), SpecificTabFragment.newInstance());
        mPageFragmentList.add(pageFragment);

        pageFragment = new PageFragment(mCategoryList.get(2), MediaTabFragment.newInstance(false));
        mPageFragmentList.add(pageFragment);

        pageFragment = new PageFragment(mCategoryList.get(3), VideoTabFragment.newInstance());
        mPageFragmentList.add(pageFragment);

        pageFragment = new PageFragment(mCategoryList.get(4), AtlasTabFragment.newInstance());
        mPageFragmentList.add(pageFragment);

        pageFragment = new PageFragment(mCategoryList.get(5), ShortVideoTabFragment.newInstance());
        mPageFragmentList.add(pageFragment);

        // The adapter first gets only the six fixed pages. Server categories are added later by
        // refreshNewsType.
        mNewsPagerAdapter.refresh(mPageFragmentList);

        mMoreChannelIV = view.findViewById(R.id.iv_more);
        mMoreChannelIV.setOnClickListener(v -> {
            // The current titles, fixed and server-supplied alike, are passed to the dialog. The
            // cast holds because mCategoryList is created as an ArrayList.
            NewsChannelDialogFragment newsChannelDialogFragment = NewsChannelDialogFragment.newInstance((ArrayList<String>) mCategoryList);
            newsChannelDialogFragment.setListener((position, type, channel) -> {
                // The chosen channel's position selects the pager page directly, which relies on
                // titles and pages sharing the same order.
                mNewsPager.setCurrentItem(position);
            });
            newsChannelDialogFragment.show(getChildFragmentManager(), "");
        });


    }

    private void initData() {
        // The stored city id is held as a string and parsed here, because the category request
        // below takes an int.
        mCurrentCityId = Integer.parseInt(SiteCityUtils.getAppCityId(mContext));
    }


    private void refreshNewsType() {
        // On failure nothing changes, and only the six fixed tabs remain.
        newsClientFactory.getNewsMoreCategoryList(mCurrentCityId, new HNCallback<List<NewsCategoryResp>, HNError>() {
            @Override
            public void onFail(HNError error) {

            }

            @Override
            public void onSuccess(List<NewsCategoryResp> result) {
                // A null or empty result also leaves only the fixed tabs.
                if (result == null || result.isEmpty()) {
                    return;
                }

                for (NewsCategoryResp item : result) {
                    // Null entries are skipped for both lists, so titles and pages stay the same
                    // length.
                    if (item == null) {
                        continue;
                    }
                    mCategoryList.add(item.getTypename());

                    mPageFragmentList.add(new PageFragment(item.getTypename(), OtherNewsTabFragment.newInstance(item.getId())));
                }

                // The adapter is given the whole list, fixed pages plus the appended categories.
                mNewsPagerAdapter.refresh(mPageFragmentList);
            }
        });

    }


    @Override
    public void pauseRoll() {

    }

    @Override
    public void resumeRoll() {

    }

    @Override
    public void verifyCityDomain() {

    }
}
