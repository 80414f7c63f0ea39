/*
 * Binds each specific to a row with cover, type name, description and an info line of date plus
 * formatted view count, followed by one single-line TextView for each article in its item list.
 * The article views are built in code on every bind, after the container is cleared. Taps go
 * through click: type 0 with the specific's url for the row, and type 1 with the article's url for
 * an article. refresh replaces the list and loadMore appends to it.
 */
package cn.calsaza.uikit.ui.news.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calsaza.function.util.DensityUtil;
import cn.calsaza.function.util.GlideUtils;
import cn.calsaza.function.util.ResourceUtils;
import cn.calsaza.nativeui.server.resp.NewsInfoResp;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.OnClickItemListener;
import cn.calsaza.uikit.model.NewsSpecificInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Specific rows: cover, name, description and the titles of its first articles. A tap reports
 * the url of the specific (type 0) or of the tapped article (type 1).
 */
public class NewsSpecificAdapter extends RecyclerView.Adapter<NewsSpecificAdapter.SpecificHolder> {
    private Context mContext;
    private OnClickItemListener<String> mListener;
    private List<NewsSpecificInfo> mSpecificList = new ArrayList<>();
    /**
     * The same view-count format string as the news rows, read once in the constructor.
     */
    private String mViewNumModel;

    public NewsSpecificAdapter(Context context) {
        mContext = context;
        mViewNumModel = context.getString(R.string.news_view_num);
    }

    @NonNull
    @Override
    public SpecificHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SpecificHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_item_news_specific, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SpecificHolder holder, int position) {
        NewsSpecificInfo specific = mSpecificList.get(position);
        GlideUtils.load(mContext, specific.getImage(), holder.coverIV);
        holder.titleTV.setText(specific.getTypename());
        holder.descTV.setText(specific.getDescription());
        // Date and view count are both always shown, separated by two spaces.
        holder.infoTV.setText(specific.getPublishDate() + "  " + String.format(mViewNumModel, specific.getViewNum()));
        // The row reports type 0 with the specific's own url.
        holder.itemView.setOnClickListener(v -> click(position, 0, specific.getUrl()));

        // Removes the article views left by this recycled holder's previous binding before adding
        // the current ones.
        holder.articlesLayout.removeAllViews();
        // The item list must not be null; an empty list leaves the row without articles.
        for (NewsInfoResp article : specific.getMulSpecificItemList()) {
            TextView articleTV = new TextView(mContext);
            articleTV.setSingleLine();
            // 4dp of padding above and below each title, converted to pixels for the screen
            // density.
            articleTV.setPadding(0, DensityUtil.dip2px(mContext, 4), 0, DensityUtil.dip2px(mContext, 4));
            articleTV.setTextColor(ResourceUtils.getColor(mContext, R.color.color_2b2b2b));
            articleTV.setText(article.getTitle());
            // An article reports type 1 with its own url. The article view takes the tap, so the
            // row's type 0 tap doesn't also fire.
            articleTV.setOnClickListener(v -> click(position, 1, article.getUrl()));
            holder.articlesLayout.addView(articleTV);
        }
    }

    /**
     * Holds the single listener null check, shared by row taps and article taps.
     */
    private void click(int position, int type, String url) {
        if (mListener != null) mListener.onClickItem(position, type, url);
    }

    @Override
    public int getItemCount() {
        return mSpecificList.size();
    }

    public void setOnClickItemListener(OnClickItemListener<String> listener) {
        mListener = listener;
    }

    /** The rows show no site text. */
    public void refreshText(TextSiteConfigResp textSiteConfigResp) {
    }

    public void refresh(List<NewsSpecificInfo> specificList) {
        mSpecificList.clear();
        mSpecificList.addAll(specificList);
        notifyDataSetChanged();
    }

    /**
     * Appends a page of specifics; every row is redrawn, and each rebuilds its article views.
     */
    public void loadMore(List<NewsSpecificInfo> specificList) {
        mSpecificList.addAll(specificList);
        notifyDataSetChanged();
    }

    class SpecificHolder extends RecyclerView.ViewHolder {
        private ImageView coverIV;
        private TextView titleTV;
        private TextView descTV;
        private TextView infoTV;
        private LinearLayout articlesLayout;

        SpecificHolder(View view) {
            super(view);
            coverIV = view.findViewById(R.id.iv_cover);
            titleTV = view.findViewById(R.id.tv_title);
            descTV = view.findViewById(R.id.tv_desc);
            infoTV = view.findViewById(R.id.tv_info);
            articlesLayout = view.findViewById(R.id.layout_articles);
        }
    }
}
