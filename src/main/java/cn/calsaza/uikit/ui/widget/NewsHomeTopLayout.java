package cn.calsaza.uikit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.model.NewsInfo;

import java.util.List;

/**
 * The pinned news at the head of the top-news tab, one row each; the block hides when there is
 * none.
 */
public class NewsHomeTopLayout extends LinearLayout {

    public interface OnClickNewsListener {
        void onClickNews(String url);
    }

    private OnClickNewsListener mListener;

    public NewsHomeTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnClickNewsListener(OnClickNewsListener listener) {
        mListener = listener;
    }

    /**
     * The rows label themselves from resources; no site text belongs to them.
     */
    public void refreshText(TextSiteConfigResp textSiteConfigResp) {
    }

    /** Null or empty hides the block. */
    public void refreshTopNews(List<NewsInfo> newsList) {
        removeAllViews();
        if (newsList == null || newsList.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        for (NewsInfo news : newsList) {
            View row = LayoutInflater.from(getContext()).inflate(R.layout.layout_news_home_top_item, this, false);
            ((TextView) row.findViewById(R.id.tv_title)).setText(news.getTitle());
            ((TextView) row.findViewById(R.id.tv_desc)).setText(news.getSource());
            row.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onClickNews(news.getUrl());
                }
            });
            addView(row);
        }
    }
}
