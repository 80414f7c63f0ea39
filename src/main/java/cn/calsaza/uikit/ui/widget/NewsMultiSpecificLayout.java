/*
 * Builds one inflated block per specific in the response. Each block shows a cover through
 * GlideUtils, a name and a description, with one text row per listed article under it. The head of
 * a block reports TYPE_SPECIFIC with the specific's url. Each article row reports TYPE_ARTICLE
 * with its own url. Both kinds of tap go through click, which ignores taps when no listener is
 * set.
 */
package cn.calsaza.uikit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calsaza.function.util.GlideUtils;
import cn.calsaza.nativeui.server.resp.NewsInfoResp;
import cn.calsaza.nativeui.server.resp.NewsSpecificResp;
import cn.calsaza.nativeui.server.resp.PageNewsSpecificArticleResp;
import cn.calsaza.nativeui.server.resp.PageNewsSpecificResp;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.OnClickItemListener;

/**
 * The recommended specifics of the top-news tab: each with its cover, name, description and its
 * first articles. A tap reports the position of the specific, the type
 * ({@link #TYPE_SPECIFIC} or {@link #TYPE_ARTICLE}) and the link. The block hides when there is none.
 */
public class NewsMultiSpecificLayout extends LinearLayout {
    /**
     * These two values are the type argument given to onClickItem, so a listener can tell a head
     * tap from an article tap.
     */
    public static final int TYPE_SPECIFIC = 0;
    public static final int TYPE_ARTICLE = 1;

    private OnClickItemListener<String> mListener;

    public NewsMultiSpecificLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setListener(OnClickItemListener<String> listener) {
        mListener = listener;
    }

    /**
     * The blocks label themselves from resources; no site text belongs to them.
     */
    public void refreshText(TextSiteConfigResp textSiteConfigResp) {
    }

    /** Null or an empty list hides the block. */
    public void refreshSpecific(PageNewsSpecificResp pageResp) {
        // Old blocks are removed first, even when the block then hides, so no stale specifics stay
        // behind.
        removeAllViews();
        if (pageResp == null || pageResp.getSpecificRespList() == null || pageResp.getSpecificRespList().isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < pageResp.getSpecificRespList().size(); i++) {
            // position is the index of the specific in the list, fixed for this block's lambdas.
            final int position = i;
            final NewsSpecificResp specific = pageResp.getSpecificRespList().get(i);
            View block = inflater.inflate(R.layout.layout_news_home_specific_item, this, false);
            GlideUtils.load(getContext(), specific.getImage(), block.findViewById(R.id.iv_img));
            ((TextView) block.findViewById(R.id.tv_title)).setText(specific.getTypename());
            ((TextView) block.findViewById(R.id.tv_desc)).setText(specific.getDescription());
            // Only the head area takes this tap, so article rows below it report their own type.
            block.findViewById(R.id.layout_specific_head).setOnClickListener(v -> click(position, TYPE_SPECIFIC, specific.getUrl()));
            LinearLayout articles = block.findViewById(R.id.layout_data);
            PageNewsSpecificArticleResp articlePage = specific.getPageNewsSpecificArticleResp();
            // A missing article page or article list leaves the block with just its head.
            if (articlePage != null && articlePage.getSpecificArticleRespList() != null) {
                for (NewsInfoResp article : articlePage.getSpecificArticleRespList()) {
                    TextView row = (TextView) inflater.inflate(R.layout.layout_news_home_specific_article, articles, false);
                    row.setText(article.getTitle());
                    // The position sent is the specific's, not the article's index. Example: the
                    // third article of the second specific reports position 1, TYPE_ARTICLE and
                    // that article's url.
                    row.setOnClickListener(v -> click(position, TYPE_ARTICLE, article.getUrl()));
                    articles.addView(row);
                }
            }
            addView(block);
        }
    }

    /**
     * The single place that reads mListener, so a null listener is handled for every row.
     */
    private void click(int position, int type, String url) {
        if (mListener != null) {
            mListener.onClickItem(position, type, url);
        }
    }
}
