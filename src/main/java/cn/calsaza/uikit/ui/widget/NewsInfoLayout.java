/*
 * Wraps a RecyclerView of news, an empty text and a loading footer. load shows the list or the
 * empty text, and the adapter either replaces or appends the items. The page counter and the two
 * flags are only stored here. The caller reads and sets them to decide which page to ask for next
 * and whether a request may start.
 */
package cn.calsaza.uikit.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.model.NewsInfo;
import cn.calsaza.uikit.ui.news.adapter.NewsInfoAdapter;

import java.util.List;

/**
 * A news list with its empty text and loading footer, and the paging state of whoever loads it:
 * the next page to ask for (1 at first), whether a request is running, whether more pages exist.
 */
public class NewsInfoLayout extends LinearLayout {

    public interface OnClickNewsListener {
        void onClickNews(String url);
    }

    private RecyclerView mNewsRecycler;
    private NewsInfoAdapter mNewsAdapter;
    private TextView mNoDataTV;
    private View mLoadingLayout;

    /**
     * None of these three values changes inside this class; only the setters change them.
     */
    private int currentPage = 1;
    private boolean isInLoading = false;
    private boolean isLoadMore = false;

    public NewsInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.layout_news_info, this);
        mNewsRecycler = findViewById(R.id.recycler_news);
        // The page's scroll view scrolls the list.
        mNewsRecycler.setNestedScrollingEnabled(false);
        mNewsRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        mNewsAdapter = new NewsInfoAdapter(context);
        mNewsRecycler.setAdapter(mNewsAdapter);
        mNoDataTV = findViewById(R.id.tv_no_data);
        mLoadingLayout = findViewById(R.id.layout_in_loading);
    }

    public void setListener(OnClickNewsListener listener) {
        // Only the url goes on; the adapter's position and type are dropped. The listener is
        // captured now, so one set later needs another call.
        mNewsAdapter.setListener((position, type, url) -> listener.onClickNews(url));
    }

    public void refreshText(TextSiteConfigResp textSiteConfigResp) {
        mNoDataTV.setText(textSiteConfigResp.getTextNoData());
        mNewsAdapter.refreshText(textSiteConfigResp);
    }

    /**
     * A refresh replaces the items (none shows the empty text); otherwise the items are appended
     * and none changes nothing.
     */
    public void load(boolean isRefresh, List<NewsInfo> newsList) {
        // Example traces: a refresh with an empty list shows the empty text and leaves the adapter
        // as it was. A load-more with an empty list returns at the next check without changing any
        // view.
        boolean empty = newsList == null || newsList.isEmpty();
        if (isRefresh && empty) {
            mNoDataTV.setVisibility(VISIBLE);
            mNewsRecycler.setVisibility(GONE);
            return;
        }
        if (empty) return;
        mNoDataTV.setVisibility(GONE);
        mNewsRecycler.setVisibility(VISIBLE);
        // A refresh hands the list to adapter.refresh, and a load-more hands it to loadMore.
        if (isRefresh) mNewsAdapter.refresh(newsList);
        else mNewsAdapter.loadMore(newsList);
    }

    /**
     * Shows the footer; completeLoadMore hides it again, and nothing else here changes it.
     */
    public void showLoading() {
        mLoadingLayout.setVisibility(VISIBLE);
    }

    public void completeLoadMore() {
        mLoadingLayout.setVisibility(GONE);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public boolean isInLoading() {
        return isInLoading;
    }

    public void setInLoading(boolean inLoading) {
        isInLoading = inLoading;
    }

    public boolean isLoadMore() {
        return isLoadMore;
    }

    public void setLoadMore(boolean loadMore) {
        isLoadMore = loadMore;
    }
}
