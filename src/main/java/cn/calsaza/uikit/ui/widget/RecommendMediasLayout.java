package cn.calsaza.uikit.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calsaza.nativeui.server.resp.NewsMediaResp;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.ui.news.adapter.MediaAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommended media accounts of the top-news tab, each with its follow box, and a "view more"
 * link to the media tab. A row tap hands the media's page url to onClickMedia.
 */
public class RecommendMediasLayout extends LinearLayout {

    public interface OnClickMediaListener {
        void onClickMedia(String url);

        void onConcern(int position, String mediaId);

        void onViewMore();
    }

    private final MediaAdapter mMediaAdapter;
    private final RecyclerView mMediaRecycler;
    private final TextView mNoDataTV;
    private OnClickMediaListener mListener;

    public RecommendMediasLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.layout_news_home_recommend_medias, this);
        mNoDataTV = findViewById(R.id.tv_no_data);
        mMediaRecycler = findViewById(R.id.recycler_media);
        // The page's scroll view scrolls the list.
        mMediaRecycler.setNestedScrollingEnabled(false);
        mMediaRecycler.setLayoutManager(new LinearLayoutManager(context));
        mMediaAdapter = new MediaAdapter(context);
        mMediaRecycler.setAdapter(mMediaAdapter);
        mMediaAdapter.setListener((position, type, item) -> {
            if (mListener == null) {
                return;
            }
            if (type == MediaAdapter.TYPE_OPEN) {
                mListener.onClickMedia((String) item);
            } else {
                mListener.onConcern(position, (String) item);
            }
        });
        findViewById(R.id.tv_view_more).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onViewMore();
            }
        });
    }

    public void setMediaListener(OnClickMediaListener listener) {
        mListener = listener;
    }

    public void refreshText(TextSiteConfigResp textSiteConfigResp) {
        mNoDataTV.setText(textSiteConfigResp.getTextNoData());
        mMediaAdapter.refreshText(textSiteConfigResp);
    }

    /** Null or empty shows the empty text. */
    public void refreshMedias(List<NewsMediaResp> mediaList) {
        boolean empty = mediaList == null || mediaList.isEmpty();
        mNoDataTV.setVisibility(empty ? VISIBLE : GONE);
        mMediaRecycler.setVisibility(empty ? GONE : VISIBLE);
        mMediaAdapter.refresh(empty ? new ArrayList<>() : mediaList);
    }

    /** The follow of the media at position changed: only its row is redrawn. */
    public void refreshMediaConcernStatus(int position, String mediaId) {
        mMediaAdapter.refreshMediaConcern(position, mediaId);
    }
}
