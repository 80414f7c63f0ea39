/*
 * Binds each news item to one of two layouts: the video layout when the item has a video url,
 * otherwise the article layout. Every row shows the title and one info line that join builds from
 * source, date, duration and either the ad mark or the formatted view count. Video rows set up the
 * JzvdStd player and load the cover into its poster. Article rows show at most one of the
 * three-image group, the large image or the small image. refresh replaces the list and loadMore
 * appends to it; both redraw all rows.
 */
package cn.calsaza.uikit.ui.news.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calsaza.function.util.GlideUtils;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.OnClickItemListener;
import cn.calsaza.uikit.model.NewsInfo;

import cn.jzvd.JzvdStd;

import java.util.ArrayList;
import java.util.List;

/**
 * News rows: a video row (a player with the video's cover) for items with a video, else an
 * article row with one image, a large image or a group of three. An ad shows the ad mark in place
 * of the views. A tap reports the item's url.
 */
public class NewsInfoAdapter extends RecyclerView.Adapter<NewsInfoAdapter.NewsHolder> {
    /**
     * View type values returned by getItemViewType and read by onCreateViewHolder; they only need
     * to differ.
     */
    private static final int TYPE_ARTICLE = 0;
    private static final int TYPE_VIDEO = 1;

    private Context mContext;
    private OnClickItemListener<String> mListener;
    private List<NewsInfo> mNewsList = new ArrayList<>();
    /**
     * Format string read once in the constructor and filled with getViewNum by String.format on
     * each bind.
     */
    private String mViewNumModel;
    private String mAdMark;

    public NewsInfoAdapter(Context context) {
        mContext = context;
        mViewNumModel = context.getString(R.string.news_view_num);
        mAdMark = context.getString(R.string.news_ad);
    }

    @Override
    public int getItemViewType(int position) {
        // A null or empty video url means an article row; any other value gets the video layout.
        return TextUtils.isEmpty(mNewsList.get(position).getVideoUrl()) ? TYPE_ARTICLE : TYPE_VIDEO;
    }

    @NonNull
    @Override
    public NewsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_VIDEO ? R.layout.recycler_item_news_video : R.layout.recycler_item_news_info;
        return new NewsHolder(LayoutInflater.from(mContext).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull NewsHolder holder, int position) {
        NewsInfo news = mNewsList.get(position);
        holder.titleTV.setText(news.getTitle());
        // join skips empty parts. For example, source "A", a null date, an empty duration and the
        // view text "V" give "A  V".
        holder.infoTV.setText(join(news.getSource(), news.getPublishDate(), news.getVideoDuration(),
                news.isAd() ? mAdMark : String.format(mViewNumModel, news.getViewNum())));
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) mListener.onClickItem(position, 0, news.getUrl());
        });

        // The player is found only in a layout that contains the videoplayer view, so a non-null
        // player marks a video row. The return skips the image handling that only article rows
        // need.
        if (holder.player != null) {
            holder.player.setUp(news.getVideoUrl(), news.getTitle());
            GlideUtils.load(mContext, news.getImageUrl(), holder.player.posterImageView);
            return;
        }
        List<String> group = news.getGroupImages();
        // A group needs at least three images, and only the first three are loaded. A list of one
        // or two images falls back to the single-image case.
        boolean isGroup = group != null && group.size() >= 3;
        boolean hasImage = !TextUtils.isEmpty(news.getImageUrl());
        holder.groupLayout.setVisibility(isGroup ? View.VISIBLE : View.GONE);
        // Each image view is set visible or gone on every bind, because holders are reused across
        // rows with different images.
        holder.largeIV.setVisibility(!isGroup && hasImage && news.isLargeImage() ? View.VISIBLE : View.GONE);
        holder.imageIV.setVisibility(!isGroup && hasImage && !news.isLargeImage() ? View.VISIBLE : View.GONE);
        if (isGroup) {
            for (int i = 0; i < 3; i++) {
                // The first three children of the group layout must be ImageViews in display
                // order; the cast depends on it.
                GlideUtils.load(mContext, group.get(i), (ImageView) holder.groupLayout.getChildAt(i));
            }
        } else if (hasImage) {
            GlideUtils.load(mContext, news.getImageUrl(), news.isLargeImage() ? holder.largeIV : holder.imageIV);
        }
    }

    /**
     * Joins the non-empty parts with two spaces, with no separator at either end; if every part is
     * empty, the result is an empty string.
     */
    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (TextUtils.isEmpty(part)) continue;
            if (sb.length() > 0) sb.append("  ");
            sb.append(part);
        }
        return sb.toString();
    }

    @Override
    public int getItemCount() {
        return mNewsList.size();
    }

    public void setListener(OnClickItemListener<String> listener) {
        mListener = listener;
    }

    /** The rows show no site text. */
    public void refreshText(TextSiteConfigResp textSiteConfigResp) {
    }

    public void refresh(List<NewsInfo> newsList) {
        mNewsList.clear();
        mNewsList.addAll(newsList);
        notifyDataSetChanged();
    }

    /**
     * Appends a page of items; notifyDataSetChanged redraws all rows, not only the new ones.
     */
    public void loadMore(List<NewsInfo> newsList) {
        mNewsList.addAll(newsList);
        notifyDataSetChanged();
    }

    /**
     * One holder class serves both layouts; any view missing from the inflated layout stays null.
     */
    class NewsHolder extends RecyclerView.ViewHolder {
        private TextView titleTV;
        private TextView infoTV;
        private JzvdStd player;
        private ImageView imageIV;
        private ImageView largeIV;
        private LinearLayout groupLayout;

        NewsHolder(View view) {
            super(view);
            titleTV = view.findViewById(R.id.tv_title);
            infoTV = view.findViewById(R.id.tv_info);
            player = view.findViewById(R.id.videoplayer);
            imageIV = view.findViewById(R.id.iv_img);
            largeIV = view.findViewById(R.id.iv_large);
            groupLayout = view.findViewById(R.id.layout_group_images);
        }
    }
}
