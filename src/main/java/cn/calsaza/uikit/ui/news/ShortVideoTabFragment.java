/*
 * Shows short videos in a two-column staggered grid, paging them for the current user and city
 * through NewsHomeClientFactory and letting the user like a video or open its page. The fragment
 * keeps its own paging state in currentPage, isLoadMore and isInLoading, which onCreateView resets
 * before the first request and doLoadMoreSuccess advances. Bottom-of-scroll events request the
 * next page while more pages remain and none is running. Replies go through load, which either
 * refreshes the adapter or shows the no-data text, or appends a non-empty page. A like calls the
 * server and then updates the single adapter row.
 */
package cn.calsaza.uikit.ui.news;

import android.content.Context;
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
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.function.util.SiteCityUtils;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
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
import cn.calsaza.uikit.ui.news.adapter.NewsShortVideoAdapter;
import cn.calsaza.uikit.ui.widget.HomeNestedScrollView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ShortVideoTabFragment extends BaseTabFragment {

    private final String TAG = ShortVideoTabFragment.class.getSimpleName();

    private Context mContext;

    /**
     * Holds "0" when no account info is available, so a user id is still sent for paging and
     * likes.
     */
    private String mCurrentUserId;
    private int mCurrentCityId;

    private HomeNestedScrollView mNestedScrollView;

    private RecyclerView mShortVideoRecycler;
    private NewsShortVideoAdapter mShortVideoAdapter;

    private TextView mNoDataTV;
    private FrameLayout mLoadingLayout;

    /**
     * Page to request next, starting at 1; after a successful reply that has more pages it is one
     * past the page just received.
     */
    private int currentPage = 1;
    /**
     * True only while the last successful reply's page is below its total page count; a reply
     * without page info clears it.
     */
    private boolean isLoadMore = false;
    /**
     * Set when a bottom-scroll request starts and cleared by either reply, so repeated bottom
     * events do not start overlapping requests.
     */
    private boolean isInLoading = false;

    private NewsHomeClientFactory newsClientFactory = new NewsHomeClientFactory();

    /**
     * Takes no parameters, but an empty argument Bundle is still attached.
     */
    public static ShortVideoTabFragment newInstance() {
        Bundle args = new Bundle();
        ShortVideoTabFragment fragment = new ShortVideoTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        // Integer.parseInt throws NumberFormatException if the stored city id is not a decimal
        // integer.
        mCurrentCityId = Integer.parseInt(SiteCityUtils.getAppCityId(mContext));
        HNUserInfo hnUserInfo = AccountUtils.getHNUserInfo();
        mCurrentUserId = hnUserInfo == null ? "0" : hnUserInfo.getUserId();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.fragment_short_video_tab, container, false);
        initView(rootView);
        refreshText();
        // A recreated view has a new, empty adapter, so paging starts again at page 1.
        resetLoad();
        // After resetLoad this always asks for page 1.
        loadPageNews(currentPage,mCurrentUserId,mCurrentCityId);
        return rootView;
    }

    private void initView(View rootView){
        mNestedScrollView = rootView.findViewById(R.id.nested_scrollview);
        mNestedScrollView.setScrollChangedListener(new HomeNestedScrollView.OnPageScrollChangeListener() {
            @Override
            public void onTop() {
            }

            @Override
            public void onBottom() {
                // isLoadMore is false after resetLoad, so a bottom scroll does nothing until a
                // successful reply reports further pages.
                if(!isInLoading && isLoadMore){
                    mShortVideoRecycler.setVisibility(View.VISIBLE);
                    isInLoading = true;
                    showLoading();
                    loadPageNews(currentPage,mCurrentUserId,mCurrentCityId);
                }
            }

            @Override
            public void onScrollChange(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            }
        });

        mShortVideoRecycler = rootView.findViewById(R.id.recycler_short_video);
        //解决滑动冲突
        mShortVideoRecycler.setNestedScrollingEnabled(false);
        // Two vertical columns; a staggered layout lets cards of unequal height pack without row
        // gaps.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mShortVideoRecycler.setLayoutManager(layoutManager);
        // A new adapter is made for each created view, which is why paging restarts in
        // onCreateView.
        mShortVideoAdapter = new NewsShortVideoAdapter(mContext);
        mShortVideoRecycler.setAdapter(mShortVideoAdapter);
        // TYPE_UP (101) is a like, with obj as the video id. TYPE_OPEN (102) opens a page, with obj
        // as its URL.
        mShortVideoAdapter.setListener((position, type, obj) -> {
            // Event types other than these two are ignored.
            switch (type){
                case NewsShortVideoAdapter.TYPE_UP:
                    //点赞
                    refreshUpStatus(position,mCurrentUserId,obj);
                    break;
                case NewsShortVideoAdapter.TYPE_OPEN:
                    openDetailPage(obj);
                    break;
            }
        });

        mNoDataTV = rootView.findViewById(R.id.tv_no_data);
        mLoadingLayout = rootView.findViewById(R.id.layout_in_loading);

    }

    /**
     * Only the no-data text is localized here; if the activity is detached or the JSON yields no
     * site configuration, the layout's own text stays.
     */
    private void refreshText(){
        if(getActivity() == null){
            return;
        }
        String multiLanguageJson = MultiLanguageUtils.getMultiLanguageJson(getActivity().getApplicationContext());
        MultiLanguageTextResp multiLanguageTextResp = new Gson().fromJson(multiLanguageJson, MultiLanguageTextResp.class);
        TextSiteConfigResp textSiteConfig = multiLanguageTextResp == null ? null : multiLanguageTextResp.getSiteConfig();
        if(textSiteConfig == null){
            return;
        }

        //无数据
        mNoDataTV.setText(textSiteConfig.getTextNoData());
    }

    private void openDetailPage(String url){
        if(TextUtils.isEmpty(url)){
            return;
        }
        LoadActivity.openFromFragment(this, url);
    }

    /**
     * 请求分页短视频数据
     */
    private void loadPageNews(int page,String userId,int cityId){
        // Argument order differs from the category request: page first, then user and city.
        newsClientFactory.getShortVideoNewsList(page,userId,cityId, new HNCallback<PageNewsInfoResp, HNError>() {
            @Override
            public void onSuccess(PageNewsInfoResp pageNewsInfoResp) {
                doLoadMoreSuccess(pageNewsInfoResp);
            }

            @Override
            public void onFail(HNError hnError) {
                doLoadNewsFail();
            }
        });
    }

    /**
     * currentPage is left unchanged so the next bottom scroll retries the same page. A failed
     * first page reaches refreshNews with null, which shows the no-data text and hides the grid; a
     * failed later page is ignored by loadMoreNews.
     */
    private void doLoadNewsFail(){
        completeLoadMore();
        isInLoading = false;
        if(currentPage == 1){
            load(true,null);
        }else {
            load(false,null);
        }
    }

    private void doLoadMoreSuccess(PageNewsInfoResp pageNewsInfoResp){
        completeLoadMore();
        isInLoading = false;
        // Returning here leaves the paging state unchanged, so the same page is requested again on
        // the next bottom scroll.
        if(pageNewsInfoResp == null){
            return;
        }

        PageInfoResp pageInfoResp = pageNewsInfoResp.getPageInfo();
        // Example: a reply for page 1 of 3 sets isLoadMore true and currentPage to 2; a reply for
        // page 3 of 3 sets it false and currentPage stays 3, so the bottom listener stops
        // requesting.
        currentPage = pageInfoResp == null ? currentPage : pageInfoResp.getCurrentPage();
        isLoadMore = pageInfoResp != null && currentPage < pageInfoResp.getTotalPage();

        if(isLoadMore) {
            currentPage = currentPage + 1;
        }

        List<NewsInfo> newsInfoList = new ArrayList<>();
        for (NewsInfoResp information : pageNewsInfoResp.getInfoList()){
            NewsInfo newsInfo = new NewsInfo();
            newsInfo.setId(information.getId());
            newsInfo.setTitle(information.getTitle());
            newsInfo.setImageUrl(information.getSingleImageUrl());
            newsInfo.setUploader(information.getUploader());
            // The uploader avatar is set to an empty string rather than taken from the response.
            newsInfo.setUploaderAvatar("");
            newsInfo.setUpNum(information.getUpNum());
            newsInfo.setUrl(information.getUrl());
            // The response's isZan value becomes the item's liked flag.
            newsInfo.setUp(information.isZan());

            newsInfoList.add(newsInfo);
        }

        // Successful pages are appended, including page 1 on a freshly reset adapter; an empty
        // page adds nothing and does not show the no-data text.
        load(false,newsInfoList);
    }

    /**
     * Null or empty input shows the no-data text and hides the grid; otherwise the adapter's
     * contents are refreshed with the list.
     */
    private void refreshNews(List<NewsInfo> newsInfoList){
        if (newsInfoList == null || newsInfoList.isEmpty()){
            mNoDataTV.setVisibility(View.VISIBLE);
            mShortVideoRecycler.setVisibility(View.GONE);
        }else {
            mNoDataTV.setVisibility(View.GONE);
            mShortVideoRecycler.setVisibility(View.VISIBLE);
            mShortVideoAdapter.refresh(newsInfoList);
        }
    }

    private void loadMoreNews(List<NewsInfo> newsInfoList){
        if (newsInfoList != null && !newsInfoList.isEmpty()){
            mNoDataTV.setVisibility(View.GONE);
            mShortVideoRecycler.setVisibility(View.VISIBLE);
            mShortVideoAdapter.loadMore(newsInfoList);
        }
    }

    /**
     * isRefresh chooses between replacing the contents and appending; in this class only a failed
     * first page passes true.
     */
    private void load(boolean isRefresh,List<NewsInfo> newsInfoList){
        if(isRefresh){
            refreshNews(newsInfoList);
        }else {
            loadMoreNews(newsInfoList);
        }
    }

    /**
     * Only the paging fields are reset; the adapter is not cleared, so items already shown remain.
     */
    public void resetLoad(){
        currentPage = 1;
        isLoadMore = false;
        isInLoading = false;
    }

    /**
     * The null checks allow these calls before onCreateView has found the loading layout.
     */
    public void completeLoadMore(){
        if(mLoadingLayout != null){
            mLoadingLayout.setVisibility(View.GONE);
        }
    }

    public void showLoading(){
        if(mLoadingLayout != null){
            mLoadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 短视频点赞
     */
    private void refreshUpStatus(int position,String userId,String videoId){
        // The row is updated only after the server accepts the like, and a failure leaves it as it
        // was. The position captured at tap time is reused, so it must still point at the same
        // item when the reply arrives.
        newsClientFactory.upShortVideo(userId, videoId, new HNCallback<String, HNError>() {
            @Override
            public void onSuccess(String s) {
                mShortVideoAdapter.refreshShortVideoUp(position);
            }

            @Override
            public void onFail(HNError hnError) {
            }
        });
    }

}
