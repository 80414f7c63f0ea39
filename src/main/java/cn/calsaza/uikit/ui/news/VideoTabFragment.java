/*
 * Shows a paged list of video news, requesting pages from NewsHomeClientFactory by page number and
 * city id. onCreate reads the city id, which onCreateView uses to build the list, apply localized
 * text, reset paging and request the first page. After that, reaching the bottom of the scroll
 * view requests the next page, but only while isLoadMore is set and no request is pending. Every
 * response passes through doLoadMoreSuccess or doLoadNewsFail into load, which picks refreshNews
 * or loadMoreNews. Playing videos are released when the fragment pauses, and when a playing row
 * leaves the screen outside fullscreen.
 */
package cn.calsaza.uikit.ui.news;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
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
import cn.calsaza.function.util.DensityUtil;
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.function.util.ResourceUtils;
import cn.calsaza.function.util.SiteCityUtils;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.widget.HorizontalDividerItemDecoration;
import cn.calsaza.nativeui.realm.HNUserInfo;
import cn.calsaza.nativeui.server.client.NewsHomeClientFactory;
import cn.calsaza.nativeui.server.resp.MultiLanguageTextResp;
import cn.calsaza.nativeui.server.resp.NewsInfoResp;
import cn.calsaza.nativeui.server.resp.PageInfoResp;
import cn.calsaza.nativeui.server.resp.PageNewsInfoResp;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.BaseTabFragment;
import cn.calsaza.uikit.model.NewsInfo;
import cn.calsaza.uikit.ui.LoadActivity;
import cn.calsaza.uikit.ui.news.adapter.NewsInfoAdapter;
import cn.calsaza.uikit.ui.widget.HomeNestedScrollView;
import cn.jzvd.Jzvd;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class VideoTabFragment extends BaseTabFragment {
    private final String TAG = VideoTabFragment.class.getSimpleName();

    private Context mContext;
    /** 显示文章列表 */
    private RecyclerView mVideoRecycler;
    private NewsInfoAdapter mVideoAdapter;
    private TextView mNoDataTV;

    private HomeNestedScrollView mNestedScrollView;
    private FrameLayout mLoadingLayout;

    /**
     * Page number of the next request, starting at 1. After a successful response it takes the
     * server's current page, then moves one ahead when more pages remain.
     */
    private int currentPage = 1;
    /** 记录是否可以继续加载更多 */
    private boolean isLoadMore = false;
    /** 记录加载更多过程中，是否可以继续 滑动 触发加载下一页 */
    private boolean isInLoading = false;

    private String mCurrentUserId;
    /** 记录当前用户所在城市Id */
    private int mCurrentCityId;

    private NewsHomeClientFactory newsClientFactory = new NewsHomeClientFactory();

    /**
     * The arguments bundle is empty; the fragment reads its city and user from shared utilities in
     * onCreate instead.
     */
    public static VideoTabFragment newInstance() {
        Bundle args = new Bundle();
        VideoTabFragment fragment = new VideoTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        // The stored city id is parsed as an int, so a null or non-numeric value throws
        // NumberFormatException here. This runs before onCreateView, which depends on mContext and
        // mCurrentCityId.
        mCurrentCityId = Integer.parseInt(SiteCityUtils.getAppCityId(mContext));
        /** 登陆用户id */
        HNUserInfo userInfo = AccountUtils.getHNUserInfo();
        mCurrentUserId = (userInfo == null ? "0" : userInfo.getUserId());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops every player so a video does not keep playing while the fragment is not in front.
        Jzvd.releaseAllVideos();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = LayoutInflater.from(mContext).inflate(R.layout.fragment_video_tab, container, false);

        initView(layout);

        // Must run after initView, because it writes into mNoDataTV and mVideoAdapter.
        refreshText();
        // The first page is requested as soon as the view exists. Unlike later pages, this load
        // does not show the loading layout. A recreated view has a new, empty adapter, so paging
        // starts again at page 1.
        resetLoad();
        loadPageNews(currentPage, mCurrentCityId);

        return layout;
    }

    private void initView(View layout) {
        mNestedScrollView = layout.findViewById(R.id.nested_scrollview);
        mNestedScrollView.setScrollChangedListener(new HomeNestedScrollView.OnPageScrollChangeListener() {
            @Override
            public void onTop() {}

            @Override
            public void onBottom() {
                // isInLoading blocks a second request while one is pending. isLoadMore stays false
                // until a response reports more pages, so reaching the bottom before the first
                // page arrives does nothing.
                if (!isInLoading && isLoadMore) {
                    mVideoRecycler.setVisibility(View.VISIBLE);
                    isInLoading = true;
                    showLoading();
                    // currentPage already holds the next page number, because doLoadMoreSuccess
                    // advanced it.
                    loadPageNews(currentPage, mCurrentCityId);
                }
            }

            @Override
            public void onScrollChange(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {}
        });
        mVideoRecycler = layout.findViewById(R.id.recycler_video);
        // The outer HomeNestedScrollView does the scrolling, which is what lets its onBottom
        // callback fire at the end of the list.
        mVideoRecycler.setNestedScrollingEnabled(false);
        mVideoRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        /* 添加分割线 */
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Each divider is 1dp thick, converted to pixels for the current screen density.
        paint.setStrokeWidth(DensityUtil.dip2px(mContext, 1));
        paint.setColor(ResourceUtils.getColor(mContext, R.color.color_f5f5f7));
        HorizontalDividerItemDecoration dividerItem = new HorizontalDividerItemDecoration.Builder(mContext)
                .paint(paint)
                        .build();
        mVideoRecycler.addItemDecoration(dividerItem);

        mVideoAdapter = new NewsInfoAdapter(mContext);
        mVideoRecycler.setAdapter(mVideoAdapter);
        /** 监听 RecyclerView 子 item 滑出屏幕 */
        mVideoRecycler.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // Rows without a player return null here and are ignored.
                Jzvd jzvd = view.findViewById(R.id.videoplayer);
                /** 如果子 item 中 包含 播放器，避免列表滑动时，视频播放器放这个播放器一直处于播放状态 */
                if (jzvd != null && Jzvd.CURRENT_JZVD != null &&
                        jzvd.jzDataSource.containsTheUrl(Jzvd.CURRENT_JZVD.jzDataSource.getCurrentUrl())) {
                    // A fullscreen player keeps playing even when its list row is detached.
                    if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN) {
                        Jzvd.releaseAllVideos();
                    }
                }
            }
        });
        /** 详情页 */
        mVideoAdapter.setListener((position, type, url) -> openDetailPage(url));
        mNoDataTV = layout.findViewById(R.id.tv_no_data);
        mLoadingLayout = layout.findViewById(R.id.layout_in_loading);
    }

    /** 刷新文字（设置支持多语言） */
    private void refreshText() {
        // getActivity is null once the fragment is detached; without this check the application
        // context lookup below would fail.
        if ((getActivity() == null)) {
            return;
        }

        String multiLanguageJson = MultiLanguageUtils.getMultiLanguageJson(getActivity().getApplicationContext());
        // A missing config leaves the texts from the layout and the adapter's defaults in place.
        MultiLanguageTextResp multiLanguageTextResp = new Gson().fromJson(multiLanguageJson, MultiLanguageTextResp.class);
        final TextSiteConfigResp textSiteConfigResp = multiLanguageTextResp == null ?
                null : multiLanguageTextResp.getSiteConfig();
        if (textSiteConfigResp == null) {
            return;
        }

        mNoDataTV.setText(textSiteConfigResp.getTextNoData());
        mVideoAdapter.refreshText(textSiteConfigResp);
    }

    /** 处理用户点击事件 */
    private void openDetailPage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        LoadActivity.openFromFragment(this, url);
    }

    /** 加载文章列表 */
    private void loadPageNews(int pageIndex, int cityId) {
        // Both callbacks clear the loading view and the in-flight flag first, so one failed
        // request does not block later bottom-scroll loads.
        newsClientFactory.getVideoNewsList(pageIndex, cityId, new HNCallback<PageNewsInfoResp, HNError>() {
            @Override
            public void onSuccess(PageNewsInfoResp result) {
                doLoadMoreSuccess(result);
            }

            @Override
            public void onFail(HNError error) {
                doLoadNewsFail();
            }
        });
    }

    /**
     * On page 1, refreshNews(null) shows the no-data text and hides the list. On later pages,
     * loadMoreNews(null) returns at once, so the list and isLoadMore stay as they were and the
     * next bottom scroll requests the same page again.
     */
    private void doLoadNewsFail() {
        completeLoadMore();
        isInLoading = false;
        if (currentPage == 1) {
            load(true, null);
        } else {
            load(false, null);
        }
    }

    private void doLoadMoreSuccess(PageNewsInfoResp pageNewsInfoResp) {
        completeLoadMore();
        isInLoading = false;
        // For a null response only the flags are cleared; currentPage and isLoadMore keep their
        // earlier values.
        if (pageNewsInfoResp == null) {
            return;
        }
        PageInfoResp pageInfo = pageNewsInfoResp.getPageInfo();
        currentPage = pageInfo == null ? currentPage : pageInfo.getCurrentPage();
        // Example: the server reports current page 2 of 5, so isLoadMore becomes true and
        // currentPage becomes 3. On page 5 of 5, isLoadMore turns false and further bottom scrolls
        // are ignored.
        isLoadMore = pageInfo != null && (currentPage < pageInfo.getTotalPage());
        if (isLoadMore) {
            currentPage ++;
        }

        List<NewsInfo> newsInfoList = new ArrayList<>();
        NewsInfo newsInfo;
        for (NewsInfoResp newsInfoResp : pageNewsInfoResp.getInfoList()) {
            newsInfo = new NewsInfo();
            newsInfo.setTitle(newsInfoResp.getTitle());
            newsInfo.setImageUrl(newsInfoResp.getSingleImageUrl());
            newsInfo.setVideoUrl(newsInfoResp.getVideoUrl());
            newsInfo.setVideoDuration(newsInfoResp.getVideoDuration());
            newsInfo.setType(newsInfoResp.getType());
            newsInfo.setPublishDate(newsInfoResp.getPublishDate());
            newsInfo.setViewNum(newsInfoResp.getViewNum());
            newsInfo.setUrl(newsInfoResp.getUrl());
            newsInfoList.add(newsInfo);
        }
        // Every successful page, the first one included, is appended. This starts from an empty
        // list only because onCreateView made a new adapter. An empty page changes no view.
        load(false, newsInfoList);
    }

    /** 文章数据 */
    private void refreshNews(List<NewsInfo> newsInfoList) {
        // A null or empty list shows the no-data text in place of the list; otherwise the
        // adapter's contents are replaced.
        if (newsInfoList == null || newsInfoList.isEmpty()) {
            mNoDataTV.setVisibility(View.VISIBLE);
            mVideoRecycler.setVisibility(View.GONE);
            return;
        }
        mNoDataTV.setVisibility(View.GONE);
        mVideoRecycler.setVisibility(View.VISIBLE);
        mVideoAdapter.refresh(newsInfoList);
    }
    /**
     * An empty or null page is ignored, so rows already shown stay on screen.
     */
    private void loadMoreNews(List<NewsInfo> newsInfoList) {
        if (newsInfoList == null || newsInfoList.isEmpty()) {
            return;
        }
        mNoDataTV.setVisibility(View.GONE);
        mVideoRecycler.setVisibility(View.VISIBLE);
        mVideoAdapter.loadMore(newsInfoList);
    }

    /** 刷新数据 */
    private void load(boolean refresh, List<NewsInfo> newsInfoList) {
        if (refresh) {
            refreshNews(newsInfoList);
        } else {
            loadMoreNews(newsInfoList);
        }
    }

    /** 发起请求前，状态复位 */
    public void resetLoad() {
        currentPage = 1;
        isLoadMore = false;
        isInLoading = false;
    }

    /** 完成一次滑动加载更多 */
    public void completeLoadMore() {
        // mLoadingLayout is null until onCreateView has run, so both loading methods can be called
        // before the view exists without effect.
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.GONE);
        }
    }

    /** 显示正在加载视图 */
    public void showLoading() {
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.VISIBLE);
        }
    }
}
