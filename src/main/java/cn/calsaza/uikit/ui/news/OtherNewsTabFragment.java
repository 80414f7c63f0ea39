/*
 * Shows one news category as a paged list inside a nested scroll view, fetching pages for the
 * app's current city through NewsHomeClientFactory. The category id travels in the fragment
 * arguments from newInstance to onCreate. onCreateView then builds the views, applies localized
 * text and requests the page the NewsInfoLayout reports as current. Reaching the bottom of the
 * scroll view asks for the next page only when the layout is not loading and says more pages
 * exist. Each reply first clears the loading state, then either turns the received items into
 * NewsInfo and appends them, or passes null items to the layout on failure.
 */
package cn.calsaza.uikit.ui.news;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.function.util.SiteCityUtils;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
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
import cn.calsaza.uikit.ui.widget.HomeNestedScrollView;
import cn.calsaza.uikit.ui.widget.NewsInfoLayout;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class OtherNewsTabFragment extends BaseTabFragment {

    private final String TAG = OtherNewsTabFragment.class.getSimpleName();

    /**
     * Prefixing the key with the fully qualified class name keeps it distinct from other keys
     * stored in the same argument Bundle.
     */
    private static final String EXTRA_CATEGORY_ID = OtherNewsTabFragment.class.getName() +".categoryId";

    private Context mContext;

    private HomeNestedScrollView mNestedScrollView;
    private NewsInfoLayout mPageNewsInfoLayout;

    private String mNewsCategoryId;
    /**
     * Parsed once in onCreate, and every page request of this fragment sends this value, so a city
     * change made later is not picked up by this instance.
     */
    private int mCurrentCityId;

    private NewsHomeClientFactory newsClientFactory = new NewsHomeClientFactory();

    /**
     * The category id goes into the arguments rather than a field so that it survives the system
     * recreating the fragment through its no-argument constructor.
     */
    public static OtherNewsTabFragment newInstance(String categoryId) {
        Bundle args = new Bundle();
        OtherNewsTabFragment fragment = new OtherNewsTabFragment();
        args.putString(EXTRA_CATEGORY_ID, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        // Integer.parseInt throws NumberFormatException if the stored city id is not a decimal
        // integer, which fails fragment creation.
        mCurrentCityId = Integer.parseInt(SiteCityUtils.getAppCityId(mContext));
        Bundle args = getArguments();
        // Missing arguments and a missing key both yield an empty category id, which is still sent
        // with the request.
        mNewsCategoryId = args == null ? "" : args.getString(EXTRA_CATEGORY_ID,"");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.fragment_other_news_tab, container, false);
        initView(rootView);
        refreshText();
        // The first request uses whatever page the layout holds at creation; later pages are set
        // up by doLoadMoreSuccess and requested by the bottom-scroll listener.
        loadPageNews(mPageNewsInfoLayout.getCurrentPage(),mCurrentCityId,mNewsCategoryId);
        return rootView;
    }

    private void initView(View rootView){
        mNestedScrollView = rootView.findViewById(R.id.nested_scrollview);
        //解决滑动冲突
        mNestedScrollView.setNestedScrollingEnabled(false);
        mNestedScrollView.setScrollChangedListener(new HomeNestedScrollView.OnPageScrollChangeListener() {
            @Override
            public void onTop() {
            }

            @Override
            public void onBottom() {
                // Both checks stop a second request while one is in flight and stop paging once
                // the last page is reached; the in-loading flag is set before the request so
                // repeated bottom events are ignored until a reply arrives.
                if(!mPageNewsInfoLayout.isInLoading() && mPageNewsInfoLayout.isLoadMore()){
                    mPageNewsInfoLayout.setVisibility(View.VISIBLE);
                    mPageNewsInfoLayout.setInLoading(true);
                    mPageNewsInfoLayout.showLoading();
                    loadPageNews(mPageNewsInfoLayout.getCurrentPage(),mCurrentCityId,mNewsCategoryId);
                }
            }

            @Override
            public void onScrollChange(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            }
        });

        mPageNewsInfoLayout = rootView.findViewById(R.id.layout_news);
        mPageNewsInfoLayout.setListener(this::openDetailPage);

        rootView.findViewById(R.id.view_tail).setVisibility(View.GONE);

    }

    private void refreshText(){
        // Returns early when the fragment is not attached, since the application context is
        // reached through the activity.
        if(getActivity() == null){
            return;
        }
        String multiLanguageJson = MultiLanguageUtils.getMultiLanguageJson(getActivity().getApplicationContext());
        MultiLanguageTextResp multiLanguageTextResp = new Gson().fromJson(multiLanguageJson, MultiLanguageTextResp.class);
        TextSiteConfigResp textSiteConfig = multiLanguageTextResp == null ? null : multiLanguageTextResp.getSiteConfig();
        // Without a parsed site configuration the layout keeps its existing text.
        if(textSiteConfig == null){
            return;
        }

        mPageNewsInfoLayout.refreshText(textSiteConfig);
    }

    private void openDetailPage(String url){
        if(TextUtils.isEmpty(url)){
            return;
        }
        LoadActivity.openFromFragment(this, url);
    }

    /**
     * 请求分页新闻数据
     */
    private void loadPageNews(int page,int cityId,String categoryId){
        // Both callback branches act on mPageNewsInfoLayout, the layout found by the most recent
        // onCreateView.
        newsClientFactory.getOtherCategoryNewsList(categoryId,cityId,page, new HNCallback<PageNewsInfoResp, HNError>() {
            @Override
            public void onSuccess(PageNewsInfoResp pageNewsInfoResp) {
                doLoadMoreSuccess(pageNewsInfoResp);
            }

            @Override
            public void onFail(HNError hnError) {
                doLoadNewsFail(mPageNewsInfoLayout);
            }
        });
    }

    /**
     * The flags are cleared first so the next bottom scroll can retry the same page, since the
     * current page is not changed here; page 1 goes to load as a refresh with null items, later
     * pages as an append with null items.
     */
    private void doLoadNewsFail(NewsInfoLayout pageNewsInfoLayout){
        if(pageNewsInfoLayout == null){
            return;
        }
        pageNewsInfoLayout.completeLoadMore();
        pageNewsInfoLayout.setInLoading(false);
        if(pageNewsInfoLayout.getCurrentPage() == 1){
            pageNewsInfoLayout.load(true,null);
        }else {
            pageNewsInfoLayout.load(false,null);
        }
    }

    private void doLoadMoreSuccess(PageNewsInfoResp pageNewsInfoResp){
        // Loading state is cleared before the null check, so even a null reply lets the next
        // bottom scroll try again.
        mPageNewsInfoLayout.completeLoadMore();
        mPageNewsInfoLayout.setInLoading(false);
        if(pageNewsInfoResp == null){
            return;
        }

        PageInfoResp pageInfoResp = pageNewsInfoResp.getPageInfo();
        // The server's page number replaces the local one; without page info the local page is
        // kept and loadMore becomes false, which halts further paging.
        mPageNewsInfoLayout.setCurrentPage(pageInfoResp == null ? mPageNewsInfoLayout.getCurrentPage() : pageInfoResp.getCurrentPage());
        mPageNewsInfoLayout.setLoadMore(pageInfoResp != null && mPageNewsInfoLayout.getCurrentPage() < pageInfoResp.getTotalPage());

        // The current page then names the next page to request. Example: a reply for page 2 of 5
        // gives 2 < 5, so loadMore is true and the page becomes 3; a reply for page 5 of 5 leaves
        // loadMore false and the page at 5.
        if(mPageNewsInfoLayout.isLoadMore()) {
            mPageNewsInfoLayout.setCurrentPage(mPageNewsInfoLayout.getCurrentPage() + 1);
        }

        // Each response item becomes a NewsInfo marked as not top, with its display fields copied
        // across.
        List<NewsInfo> newsInfoList = new ArrayList<>();
        for (NewsInfoResp information : pageNewsInfoResp.getInfoList()){
            NewsInfo newsInfo = new NewsInfo();
            newsInfo.setTop(false);
            newsInfo.setTitle(information.getTitle());
            newsInfo.setDescription(information.getDescription());
            newsInfo.setSource(information.getSource());
            newsInfo.setType(information.getType());
            newsInfo.setPublishDate(information.getPublishDate());
            newsInfo.setImageUrl(information.getSingleImageUrl());
            newsInfo.setGroupImages(information.getGroupImgUrls());
            newsInfo.setViewNum(information.getViewNum());
            newsInfo.setLargeImage(information.isShowLargeImage());
            newsInfo.setUrl(information.getUrl());
            newsInfo.setVideoDuration(information.getVideoDuration());
            newsInfo.setVideoUrl(information.getVideoUrl());
            newsInfoList.add(newsInfo);
        }

        // Successful replies, including the first page, are passed as an append rather than a
        // refresh.
        mPageNewsInfoLayout.load(false,newsInfoList);
    }

}
