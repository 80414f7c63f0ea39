/*
 * Binds short-video items to cards and reports two kinds of tap through one listener, told apart
 * by type. TYPE_UP carries the video id for a like; TYPE_OPEN carries the url for any other tap.
 * The colour of the like count follows the item's liked flag. refreshShortVideoUp updates one item
 * in place and rebinds only that row, which changes the colour and stops further like taps on it.
 */
package cn.calsaza.uikit.ui.news.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calsaza.function.util.GlideUtils;
import cn.calsaza.function.util.ResourceUtils;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.OnClickItemListener;
import cn.calsaza.uikit.model.NewsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Short video cards: cover, title, uploader and likes. A tap on the likes of a video the user
 * does not like yet reports TYPE_UP with the video id; a tap elsewhere reports TYPE_OPEN with
 * its url.
 */
public class NewsShortVideoAdapter extends RecyclerView.Adapter<NewsShortVideoAdapter.ShortVideoHolder> {
    /**
     * Values passed as the listener's second argument, so the listener can tell a like tap from an
     * open tap.
     */
    public static final int TYPE_UP = 101;
    public static final int TYPE_OPEN = 102;

    private Context mContext;
    private OnClickItemListener<String> mListener;
    private List<NewsInfo> mVideoList = new ArrayList<>();

    public NewsShortVideoAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public ShortVideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ShortVideoHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_item_short_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ShortVideoHolder holder, int position) {
        NewsInfo video = mVideoList.get(position);
        GlideUtils.load(mContext, video.getImageUrl(), holder.coverIV);
        holder.titleTV.setText(video.getTitle());
        holder.uploaderTV.setText(video.getUploader());
        holder.upNumTV.setText(String.valueOf(video.getUpNum()));
        // The colour is chosen from the liked flag on each bind, so a rebind after
        // refreshShortVideoUp shows the liked colour.
        holder.upNumTV.setTextColor(ResourceUtils.getColor(mContext, video.isUp() ? R.color.color_f23d3d : R.color.color_2b2b2b));
        holder.upNumTV.setOnClickListener(v -> {
            // A video that is already liked ignores the tap, so this list never reports a second
            // like for it.
            if (mListener != null && !video.isUp()) mListener.onClickItem(position, TYPE_UP, video.getId());
        });
        // Taps on the like count don't reach this listener, because the count view handles its own
        // clicks.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) mListener.onClickItem(position, TYPE_OPEN, video.getUrl());
        });
    }

    @Override
    public int getItemCount() {
        return mVideoList.size();
    }

    public void setListener(OnClickItemListener<String> listener) {
        mListener = listener;
    }

    public void refresh(List<NewsInfo> videoList) {
        mVideoList.clear();
        mVideoList.addAll(videoList);
        notifyDataSetChanged();
    }

    /**
     * Appends a page of videos to the end, and notifyDataSetChanged redraws all rows.
     */
    public void loadMore(List<NewsInfo> videoList) {
        mVideoList.addAll(videoList);
        notifyDataSetChanged();
    }

    /** The server took the user's like of this video: marks it and counts it. */
    public void refreshShortVideoUp(int position) {
        // The position must be valid for the current list. The item is changed in place, so 7
        // likes become 8 with the flag set, and only that row is rebound.
        NewsInfo video = mVideoList.get(position);
        video.setUp(true);
        video.setUpNum(video.getUpNum() + 1);
        notifyItemChanged(position);
    }

    class ShortVideoHolder extends RecyclerView.ViewHolder {
        private ImageView coverIV;
        private TextView titleTV;
        private TextView uploaderTV;
        private TextView upNumTV;

        ShortVideoHolder(View view) {
            super(view);
            coverIV = view.findViewById(R.id.iv_cover);
            titleTV = view.findViewById(R.id.tv_title);
            uploaderTV = view.findViewById(R.id.tv_username);
            upNumTV = view.findViewById(R.id.tv_up_num);
        }
    }
}
