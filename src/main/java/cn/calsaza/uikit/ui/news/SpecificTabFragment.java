/*
 * Shows a banner carousel and a paged list of specific news items for the app's current city, and
 * loads further pages when the outer scroll view reaches its bottom. onCreate reads the city id
 * and user id, and onCreateView binds the views, applies localized text, then requests the banners
 * and page 1. Each list response comes back through a NewsHomeClientFactory callback into
 * doLoadMoreSuccess or doLoadNewsFail. Those methods update the shared paging fields currentPage,
 * isLoadMore and isInLoading, then pass the items to the adapter through load. Banner auto-rolling
 * is paused and resumed with the fragment lifecycle.
 */
package cn.calsaza.uikit.ui.news;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.calsaza.function.util.AccountUtils;
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.function.util.SiteCityUtils;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.handler.HNWeakHandler;
import cn.calsaza.nativeui.realm.HNUserInfo;
import cn.calsaza.nativeui.server.client.NewsHomeClientFactory;
import cn.calsaza.nativeui.server.resp.ImageAdResp;
import cn.calsaza.nativeui.server.resp.MultiLanguageTextResp;
import cn.calsaza.nativeui.server.resp.NewsSpecificResp;
import cn.calsaza.nativeui.server.resp.PageInfoResp;
import cn.calsaza.nativeui.server.resp.PageNewsSpecificResp;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.BaseTabFragment;
import cn.calsaza.uikit.model.Banner;
import cn.calsaza.uikit.model.NewsSpecificInfo;
import cn.calsaza.uikit.ui.LoadActivity;
import cn.calsaza.uikit.ui.news.adapter.NewsSpecificAdapter;
import cn.calsaza.uikit.ui.widget.HomeNestedScrollView;
import cn.calsaza.uikit.ui.widget.TopNewsAutoBannerLayout;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SpecificTabFragment extends BaseTabFragment {

    private final String TAG = SpecificTabFragment.class.getSimpleName();

    private Context mContext;
    private HomeNestedScrollView mNestedScrollView;
    //Banner
    private TopNewsAutoBannerLayout mBannerLayout;
    //Adapter
    private RecyclerView mSpecificRecycler;
    private NewsSpecificAdapter mSpecificAdapter;
    private TextView mNoDataTV;
    //加载更多
    private FrameLayout mLoadingLayout;
    // configs
    private int mCurrentCityId;
    /**
     * Holds "0" when no account is signed in.
     */
    private String mCurrentUserId;

    /**
     * One-based number of the next page to request, rewritten from the server's page info after
     * each successful load.
     */
    private int currentPage = 1;
    /**
     * True only when the last response reported more pages than the current one, which lets
     * onBottom request another page.
     */
    private boolean isLoadMore = false;
    /**
     * Set when a bottom-triggered request starts and cleared in both callbacks, so repeated bottom
     * events cannot send duplicate requests.
     */
    private boolean isInLoading = false;

    /**
     * Created on the main looper in initData, emptied of messages on pause and set to null on
     * destroy.
     */
    private SpecificWeakHandler handler = null;
    //客户端工厂
    private NewsHomeClientFactory newsClientFactory = new NewsHomeClientFactory();

    public static SpecificTabFragment newInstance() {
        Bundle args = new Bundle();
        SpecificTabFragment fragment = new SpecificTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        // Integer.parseInt throws NumberFormatException if the stored city id is not a decimal
        // integer, so fragment creation fails in that case.
        mCurrentCityId = Integer.parseInt(SiteCityUtils.getAppCityId(mContext));
        HNUserInfo user = AccountUtils.getHNUserInfo();
        mCurrentUserId = user == null ? "0" : user.getUserId();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with the context captured in onCreate rather than with the supplied inflater.
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_specific_tab, container, false);
        // initView must run first because refreshText writes to mNoDataTV and the adapter, and the
        // load callbacks in initData update these views.
        initView(view);
        refreshText();
        initData();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) handler.removeCallbacksAndMessages(null);
        pauseRoll();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeRoll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the banner's pending auto-slide messages so they do not fire after the fragment is
        // destroyed.
        if (mBannerLayout != null)
            mBannerLayout.getBannerHandler().removeCallbacksAndMessages(null);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void resumeRoll() {
        if (mBannerLayout != null) mBannerLayout.autoSlideShow();
    }

    public void pauseRoll() {
        if (mBannerLayout != null) mBannerLayout.getBannerHandler().removeCallbacksAndMessages(null);
    }

    private void initView(View view) {
        mNestedScrollView = view.findViewById(R.id.nested_scrollview);
        mNestedScrollView.setNestedScrollingEnabled(true);
        mNestedScrollView.setScrollChangedListener(new HomeNestedScrollView.OnPageScrollChangeListener() {
            @Override
            public void onTop() {
            }

            @Override
            public void onBottom() {
                // Example: after page 1 of 3 loads, currentPage is 2 and isLoadMore is true, so
                // reaching the bottom requests page 2, and later bottom events are ignored until
                // that request's callback clears isInLoading.
                if (!isInLoading && isLoadMore) {
                    // Makes the list visible again before more items are appended, even if the
                    // no-data text was shown earlier.
                    mSpecificRecycler.setVisibility(View.VISIBLE);
                    isInLoading = true;
                    showLoading();
                    loadPageNews(currentPage, mCurrentCityId);
                }
            }

            @Override
            public void onScrollChange(int l, int t, int oldl, int oldt) {

            }
        });

        mBannerLayout = view.findViewById(R.id.layout_banner);

        mSpecificRecycler = view.findViewById(R.id.recycler_specific);
        // Turns off the list's own nested scrolling so the outer scroll view does the scrolling
        // and detects the bottom.
        mSpecificRecycler.setNestedScrollingEnabled(false);
        mSpecificRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mSpecificAdapter = new NewsSpecificAdapter(mContext);
        mSpecificRecycler.setAdapter(mSpecificAdapter);
        // Only the URL is used on click; position and type are ignored.
        mSpecificAdapter.setOnClickItemListener((position, type, url) -> openDetailPage(url));

        mNoDataTV = view.findViewById(R.id.tv_no_data);

        mLoadingLayout = view.findViewById(R.id.layout_in_loading);
    }

    private void initData() {
        if (handler == null) handler = new SpecificWeakHandler(Looper.getMainLooper(), this);
        // The banner request and the page 1 request run independently, and neither waits for the
        // other.
        refreshBanner(mCurrentCityId);
        // A recreated view has a new, empty adapter, so paging starts again at page 1.
        resetLoad();
        loadPageNews(currentPage, mCurrentCityId);
    }

    private void refreshText() {
        if (getActivity() == null) return;
        String json = MultiLanguageUtils.getMultiLanguageJson(getActivity().getApplicationContext());
        // If the JSON is absent, it parses to null, and the code then keeps the layout's default
        // texts.
        MultiLanguageTextResp multiLanguageTextResp = new Gson().fromJson(json, MultiLanguageTextResp.class);
        TextSiteConfigResp siteConfigResp = multiLanguageTextResp == null ? null : multiLanguageTextResp.getSiteConfig();
        if (siteConfigResp == null) return;
        mNoDataTV.setText(siteConfigResp.getTextNoData());
        mSpecificAdapter.refreshText(siteConfigResp);
    }

    //打开详情
    private void openDetailPage(String url) {
        // Items without a URL do not open a detail page.
        if (TextUtils.isEmpty(url)) return;
        LoadActivity.openFromFragment(this, url);
    }

    /**
     * 刷新Banner
     */
    private void refreshBanner(int cityId) {
        newsClientFactory.getSpecificNewsBanner(cityId, new HNCallback<List<ImageAdResp>, HNError>() {
            @Override
            public void onSuccess(List<ImageAdResp> data) {
                // A null or empty banner list hides the banner area instead of showing an empty
                // carousel.
                if (data == null || data.isEmpty()) {
                    mBannerLayout.setVisibility(View.GONE);
                    return;
                }
                List<Banner> banners = new ArrayList<>();
                for (ImageAdResp imageAdResp : data) {
                    // Each ad becomes one banner built from its image URL and link, in server
                    // order.
                    banners.add(new Banner(imageAdResp.getImgUrl(), imageAdResp.getLink()));
                }
                mBannerLayout.refreshBannerWithFresh(banners, true);
            }

            @Override
            public void onFail(HNError error) {
            }
        });
    }

    private void loadPageNews(int page, int cityId) {
        newsClientFactory.getSpecificList(page, cityId, new HNCallback<PageNewsSpecificResp, HNError>() {
            @Override
            public void onFail(HNError error) {
                doLoadNewsFail();
            }

            @Override
            public void onSuccess(PageNewsSpecificResp data) {
                doLoadMoreSuccess(data);
            }
        });
    }

    //加载失败
    private void doLoadNewsFail() {
        // The loading indicator is hidden and the in-flight flag is cleared before routing, so the
        // user can retry by scrolling to the bottom again.
        completeLoadMore();
        isInLoading = false;
        // On page 1 the null data goes to the refresh path, which shows the no-data text and hides
        // the list. On later pages the append path ignores null, so the list stays as it is and
        // isLoadMore still allows a retry of the same page.
        if (currentPage == 1) load(true, null);
        else load(false, null);
    }

    /**
     * 加载更多
     */
    @SuppressWarnings("ConstantConditions")
    private void doLoadMoreSuccess(PageNewsSpecificResp data) {
        completeLoadMore();
        isInLoading = false;
        // A null response only clears the loading state, and isLoadMore and currentPage keep their
        // previous values.
        if (data == null) return;
        PageInfoResp pageInfo = data.getPageInfo();
        //刷新当前分页
        currentPage = pageInfo == null ? currentPage : pageInfo.getCurrentPage();
        //是否还有更多数据
        isLoadMore = pageInfo != null && currentPage < pageInfo.getTotalPage();
        if (isLoadMore) currentPage++;
        List<NewsSpecificInfo> specificItemList = new ArrayList<>();
        List<NewsSpecificResp> specificList = data.getSpecificRespList();
        for (NewsSpecificResp specificResp : specificList) {
            NewsSpecificInfo specificInfo = new NewsSpecificInfo();
            specificInfo.setTypename(specificResp.getTypename());
            specificInfo.setDescription(specificResp.getDescription());
            specificInfo.setViewNum(specificResp.getViewNum());
            specificInfo.setPublishDate(specificResp.getPublishDate());
            specificInfo.setImage(specificResp.getImage());
            specificInfo.setUrl(specificResp.getUrl());
            // A missing nested article response becomes an empty list, so the adapter always gets
            // a non-null sub-item list.
            if (specificResp.getPageNewsSpecificArticleResp() == null) {
                specificInfo.setMulSpecificItemList(new ArrayList<>());
            } else {
                specificInfo.setMulSpecificItemList(specificResp.getPageNewsSpecificArticleResp().getSpecificArticleRespList());
            }
            specificItemList.add(specificInfo);
        }
        // Every successful response, page 1 included, goes through the append path, so an empty
        // page leaves the views unchanged.
        load(false, specificItemList);
    }

    private void refreshNews(List<NewsSpecificInfo> data) {
        // A null or empty list swaps the list for the no-data text.
        if (data == null || data.isEmpty()) {
            mNoDataTV.setVisibility(View.VISIBLE);
            mSpecificRecycler.setVisibility(View.GONE);
            return;
        }
        mNoDataTV.setVisibility(View.GONE);
        mSpecificRecycler.setVisibility(View.VISIBLE);
        mSpecificAdapter.refresh(data);
    }

    private void loadMoreNews(List<NewsSpecificInfo> data) {
        // Empty pages are skipped, so appending never shows the no-data text.
        if (data == null || data.isEmpty()) return;
        mNoDataTV.setVisibility(View.GONE);
        mSpecificRecycler.setVisibility(View.VISIBLE);
        mSpecificAdapter.loadMore(data);
    }

    /**
     * Dispatches to refreshNews when isRefresh is true and to loadMoreNews otherwise.
     */
    private void load(boolean isRefresh, List<NewsSpecificInfo> data) {
        if (isRefresh) refreshNews(data);
        else loadMoreNews(data);
    }

    /**
     * A recreated view starts paging from page 1 with no pending request and no further pages
     * assumed.
     */
    public void resetLoad() {
        currentPage = 1;
        isLoadMore = false;
        isInLoading = false;
    }

    public void completeLoadMore() {
        // The null check lets this run before initView has bound the loading layout.
        if (mLoadingLayout != null) mLoadingLayout.setVisibility(View.GONE);
    }

    public void showLoading() {
        if (mLoadingLayout != null) mLoadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Weak handler bound to the fragment. Its handleMessage is empty, so any message posted to it
     * has no effect.
     */
    static class SpecificWeakHandler extends HNWeakHandler<SpecificTabFragment> {

        public SpecificWeakHandler(Looper looper, SpecificTabFragment fragment) {
            super(looper, fragment);
        }

        @Override
        protected void handleMessage(SpecificTabFragment fragment, Message message) {
        }
    }
}
