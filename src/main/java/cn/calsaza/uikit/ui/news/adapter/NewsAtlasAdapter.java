/*
 * Shows gallery news items as rows with a cover image loaded by Fresco's SimpleDraweeView, a
 * title, an image count and a comment count. refresh replaces the list and loadMore appends to it;
 * both rebind every row. Tapping a row reports its position, type 0 and the item's url to the
 * listener.
 */
package cn.calsaza.uikit.ui.news.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.OnClickItemListener;
import cn.calsaza.uikit.model.NewsInfo;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class NewsAtlasAdapter extends RecyclerView.Adapter<NewsAtlasAdapter.AtlasHolder> {
    private Context mContext;
    private OnClickItemListener mListener;

    private List<NewsInfo> mAtlasInfoList = new ArrayList<>();

    /** 图集图片数量的格式文字 */
    private String imageNumModel;

    public NewsAtlasAdapter(Context context) {
        // Only the application context is held, so the adapter does not keep the Activity alive.
        mContext = context.getApplicationContext();
        imageNumModel = mContext.getString(R.string.img_num);
    }

    @NonNull
    @Override
    public AtlasHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_item_news_atlas, parent, false);
        return new AtlasHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AtlasHolder viewHolder, int position) {
        final NewsInfo news = mAtlasInfoList.get(position);
        if (news == null) {
            return;
        }

        // A null url is swapped out before Uri.parse, which does not accept null.
        String imageUrl = news.getImageUrl() == null ? "" : news.getImageUrl();
        viewHolder.coverIV.setImageURI(Uri.parse(imageUrl));
        viewHolder.titleTV.setText(news.getTitle());
        // The item's image count is filled into the resource pattern.
        viewHolder.atlasNumTV.setText(String.format(imageNumModel, news.getImageNum()));
        viewHolder.commentNumTV.setText(String.valueOf(news.getCommentNum()));
        viewHolder.view.setOnClickListener(v -> {
            if (mListener != null) {
                // The url is sent as the click payload, with the position captured at bind time.
                mListener.onClickItem(position, 0, news.getUrl());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mAtlasInfoList.size();
    }

    public void refresh(List<NewsInfo> atlasInfoList) {
        mAtlasInfoList.clear();
        mAtlasInfoList.addAll(atlasInfoList);
        notifyDataSetChanged();
    }
    /**
     * Appends after the existing rows; the caller must not pass null.
     */
    public void loadMore(List<NewsInfo> atlasInfoList) {
        mAtlasInfoList.addAll(atlasInfoList);
        notifyDataSetChanged();
    }

    /**
     * Typed for String because the payload this adapter sends is the item's url.
     */
    public void setListener(OnClickItemListener<String> listener) {
        this.mListener = listener;
    }

    class AtlasHolder extends RecyclerView.ViewHolder {
        private View view;

        private SimpleDraweeView coverIV;
        private TextView titleTV;
        /** 图集图片数量 */
        private TextView atlasNumTV;
        private TextView commentNumTV;

        public AtlasHolder(View itemView) {
            super(itemView);
            view = itemView;

            coverIV = view.findViewById(R.id.iv_cover);
            titleTV = view.findViewById(R.id.tv_title);
            atlasNumTV = view.findViewById(R.id.tv_atlas_num);
            commentNumTV = view.findViewById(R.id.tv_comment_num);
        }
    }
}
