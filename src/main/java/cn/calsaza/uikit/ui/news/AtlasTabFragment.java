/*
 * Shows image news for the app's city in a two-column staggered grid, fetched page by page from
 * the news client. onCreate reads the city id, onCreateView builds the views, resets paging and
 * requests the first page, and reaching the bottom of the outer scroll view requests later pages.
 * Both reply paths hide the loading bar, clear the in-loading flag and pass their result to load.
 * Successful pages are appended to the adapter. A failed first page switches to the empty-state
 * text.
 */
package cn.calsaza.uikit.ui.news;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.calsaza.function.util.AccountUtils;
import cn.calsaza.function.util.DensityUtil;
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.function.util.ResourceUtils;
import cn.calsaza.function.util.SiteCityUtils;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.widget.HorizontalDividerItemDecoration;
import cn.calsaza.nativeui.common.widget.VerticalDividerItemDecoration;
import cn.calsaza.nativeui.realm.HNUserInfo;
import cn.calsaza.nativeui.server.client.NewsHomeClientFactory;
import cn.calsaza.nativeui.server.resp.MultiLanguageTextResp;
import cn.calsaza.nativeui.server.resp.NewsInfoResp;
import cn.calsaza.nativeui.server.resp.PageInfoResp;
import cn.calsaza.nativeui.server.resp.PageNewsInfoResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.BaseTabFragment;
import cn.calsaza.uikit.model.NewsInfo;
import cn.calsaza.uikit.ui.LoadActivity;
import cn.calsaza.uikit.ui.news.adapter.NewsAtlasAdapter;
import cn.calsaza.uikit.ui.widget.HomeNestedScrollView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AtlasTabFragment extends BaseTabFragment {

    private final String TAG = AtlasTabFragment.class.getSimpleName();

    private Context mContext;
    private String mCurrentUserId;
    /**
     * Parsed once in onCreate and sent with every page request.
     */
    private int mCurrentCityId;

    private TextView mNoDataTV;
    private HomeNestedScrollView mNestedScrollView;
    private RecyclerView mAtlasRecycler;
    private NewsAtlasAdapter mAtlasAdapter;
    private FrameLayout mLoadingLayout;

    /**
     * Page number for the next request. After each success it is the server's page, plus one while
     * more pages remain.
     */
    private int currentPage = 1;
    /**
     * True only when the last successful response reported more pages; it gates bottom-of-scroll
     * loading.
     */
    private boolean isLoadMore = false;
    /**
     * Set when a scroll-triggered load starts and cleared in both reply handlers, so repeated
     * onBottom events do not start overlapping requests.
     */
    private boolean isInLoading = false;

    private NewsHomeClientFactory newsClientFactory = new NewsHomeClientFactory();

    public static AtlasTabFragment newInstance() {
        Bundle args = new Bundle();

        AtlasTabFragment fragment = new AtlasTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getContext();

        // Integer.parseInt throws NumberFormatException when the stored city id is not a plain
        // integer.
        mCurrentCityId = Integer.parseInt(SiteCityUtils.getAppCityId(mContext));

        HNUserInfo hnUserInfo = AccountUtils.getHNUserInfo();
        // Falls back to "0" when no user info is stored.
        mCurrentUserId = hnUserInfo == null ? "0" : hnUserInfo.getUserId();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.fragment_atlas_tab, container, false);
        initView(rootView);
        refreshText();

        // A recreated view has a new, empty adapter, so paging starts again at page 1.
        resetLoad();
        loadPageNews(currentPage, mCurrentCityId);

        return rootView;
    }

    private void initView(View rootView) {
        mNestedScrollView = rootView.findViewById(R.id.nested_scrollview);
        mNestedScrollView.setScrollChangedListener(new HomeNestedScrollView.OnPageScrollChangeListener() {
            @Override
            public void onTop() {

            }

            @Override
            public void onBottom() {
                // Example: page 1 of 3 succeeds, so currentPage becomes 2 and isLoadMore is true,
                // and reaching the bottom requests page 2. When page 3 arrives, 3 < 3 is false, so
                // later bottom events do nothing.
                if (!isInLoading) {
                    if (isLoadMore) {
                        // Shows the grid again in case the empty-state text had hidden it.
                        mAtlasRecycler.setVisibility(View.VISIBLE);
                        isInLoading = true;
                        showLoading();
                        loadPageNews(currentPage, mCurrentCityId);
                    }
                }
            }

            @Override
            public void onScrollChange(int l, int t, int oldl, int oldt) {

            }
        });

        mAtlasRecycler = rootView.findViewById(R.id.recycler_atlas);
        // With nested scrolling off, the grid scrolls as part of the outer HomeNestedScrollView,
        // whose scroll events drive paging.
        mAtlasRecycler.setNestedScrollingEnabled(false);
        mAtlasRecycler.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // One transparent 10dp paint is shared by both decorations, giving equal gaps between
        // columns and between rows.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(DensityUtil.dip2px(mContext, 10));
        paint.setColor(ResourceUtils.getColor(mContext, R.color.transparent));
        VerticalDividerItemDecoration verticalDividerDecoration = new VerticalDividerItemDecoration.Builder(mContext)
                .paint(paint)
                .build();
        HorizontalDividerItemDecoration horizontalDecoration = new HorizontalDividerItemDecoration.Builder(mContext)
                .paint(paint)
                .showLastDivider(true)
                .build();
        mAtlasRecycler.addItemDecoration(horizontalDecoration);
        mAtlasRecycler.addItemDecoration(verticalDividerDecoration);
        mAtlasAdapter = new NewsAtlasAdapter(mContext);
        mAtlasRecycler.setAdapter(mAtlasAdapter);
        // A click opens only the item's URL; position and type are not used.
        mAtlasAdapter.setListener((position, type, url) -> openDetailPage(url));

        mNoDataTV = rootView.findViewById(R.id.tv_no_data);
        mLoadingLayout = rootView.findViewById(R.id.layout_in_loading);
    }

    private void refreshText() {
        if (getActivity() == null) {
            return;
        }

        // The JSON is parsed with Gson. The method returns early when there is no site config.
        String multiLanguageJson = MultiLanguageUtils.getMultiLanguageJson(getActivity().getApplicationContext());
        MultiLanguageTextResp resp = new Gson().fromJson(multiLanguageJson, MultiLanguageTextResp.class);
        if (resp == null || resp.getSiteConfig() == null) {
            return;
        }

    }

    private void openDetailPage(String url) {
        // Null or empty URLs are ignored, so items without a link do nothing when clicked.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        LoadActivity.openFromFragment(this, url);
    }

    private void loadPageNews(int currentPage, int currentCityId) {
        // The page and city are captured when the request is made. The reply goes to
        // doLoadNewsFail or doLoadMoreSuccess.
        newsClientFactory.getAtlasNewsList(currentPage, currentCityId, new HNCallback<PageNewsInfoResp, HNError>() {
            @Override
            public void onFail(HNError hnError) {
                doLoadNewsFail();
            }

            @Override
            public void onSuccess(PageNewsInfoResp pageNewsInfoResp) {
                doLoadMoreSuccess(pageNewsInfoResp);
            }
        });
    }

    private void doLoadNewsFail() {
        completeLoadMore();
        isInLoading = false;

        // A failed first page calls refreshNews with null, which shows the empty-state text. A
        // failed later page keeps the current items and leaves currentPage and isLoadMore
        // unchanged, so the next bottom scroll retries the same page.
        if (currentPage == 1) {
            load(true, null);
        } else {
            load(false, null);
        }
    }

    private void doLoadMoreSuccess(PageNewsInfoResp pageNewsInfoResp) {
        completeLoadMore();
        isInLoading = false;

        // A null response clears the loading state but leaves paging and the views unchanged.
        if (pageNewsInfoResp == null) {
            return;
        }

        PageInfoResp pageInfoResp = pageNewsInfoResp.getPageInfo();
        // Uses the server's page number when one is given. Without page info, isLoadMore becomes
        // false and further paging stops.
        currentPage = pageInfoResp == null ? currentPage : pageInfoResp.getCurrentPage();
        isLoadMore = pageInfoResp != null && currentPage < pageInfoResp.getTotalPage();
        if (isLoadMore) {
            currentPage++;
        }

        List<NewsInfo> newsInfoList = new ArrayList<>();
        List<NewsInfoResp> infoList = pageNewsInfoResp.getInfoList();
        // Copies title, image, image count, comment count and URL of each item into the adapter's
        // model.
        for (NewsInfoResp newsInfoResp : infoList) {
            NewsInfo newsInfo = new NewsInfo();
            newsInfo.setTitle(newsInfoResp.getTitle());
            newsInfo.setImageUrl(newsInfoResp.getSingleImageUrl());
            newsInfo.setImageNum(newsInfoResp.getImageNum());
            newsInfo.setCommentNum(newsInfoResp.getCommentNum());
            newsInfo.setUrl(newsInfoResp.getUrl());
            newsInfoList.add(newsInfo);
        }

        // Appends even for page 1. This relies on the fresh adapter and the resetLoad call in
        // onCreateView to avoid stacking onto old items.
        load(false, newsInfoList);
    }

    private void refreshNews(List<NewsInfo> newsList) {
        // A null or empty list hides the grid and shows the empty-state text.
        if (newsList == null || newsList.isEmpty()) {
            mNoDataTV.setVisibility(View.VISIBLE);
            mAtlasRecycler.setVisibility(View.GONE);
        } else {
            mNoDataTV.setVisibility(View.GONE);
            mAtlasRecycler.setVisibility(View.VISIBLE);
            mAtlasAdapter.refresh(newsList);
        }

    }

    private void loadMoreNews(List<NewsInfo> newsList) {
        // Unlike refreshNews, an empty page leaves what is shown and does not show the empty-state
        // text.
        if (newsList == null || newsList.isEmpty()) {
            return;
        }

        mNoDataTV.setVisibility(View.GONE);
        mAtlasRecycler.setVisibility(View.VISIBLE);
        mAtlasAdapter.loadMore(newsList);
    }

    private void load(boolean isRefresh, List<NewsInfo> newsList) {
        if (isRefresh) {
            refreshNews(newsList);
        } else {
            loadMoreNews(newsList);
        }
    }

    /**
     * Resets only the paging state. The adapter's items and the views are left as they are.
     */
    public void resetLoad() {
        currentPage = 1;
        isLoadMore = false;
        isInLoading = false;
    }

    public void completeLoadMore() {
        // The null check covers calls made before onCreateView has found the layout.
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.GONE);
        }
    }

    public void showLoading() {
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.VISIBLE);
        }
    }
}
