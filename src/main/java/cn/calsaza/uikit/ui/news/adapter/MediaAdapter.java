/*
 * Binds NewsMediaResp items into rows with an avatar, a name, a profile line and a follow check
 * box. The box's look depends on followType: 0 not followed, 1 followed, 2 hidden. Follow state
 * lives in the item objects: refreshMediaConcern flips it and rebinds one row, and refreshText
 * swaps the two box labels for every row.
 */
package cn.calsaza.uikit.ui.news.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calsaza.function.util.DensityUtil;
import cn.calsaza.function.util.GlideUtils;
import cn.calsaza.nativeui.server.resp.NewsMediaResp;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.BaseRecyclerAdapter;
import cn.calsaza.uikit.base.OnClickItemListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists media accounts, each with a follow check box. A tap on the box reports type 0 with the
 * media id through the listener; a tap on the row reports {@link #TYPE_OPEN} with its page url.
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaHolder>
        implements BaseRecyclerAdapter<NewsMediaResp> {
    /**
     * Click type for opening a media page; the follow box reports 0 instead.
     */
    public static final int TYPE_OPEN = 1;

    private Context mContext;
    private OnClickItemListener mListener;

    private List<NewsMediaResp> mMediaList = new ArrayList<>();

    /** 关注 */
    private String mConcernModel;
    /** 已经关注 */
    private String mHasConcernModel;

    public MediaAdapter(Context context) {
        // The application context is kept, so the adapter does not hold the Activity. The default
        // labels are read once from the context passed in.
        mContext = context.getApplicationContext();
        mConcernModel = context.getString(R.string.concern);
        mHasConcernModel = context.getString(R.string.has_concern);
    }

    @NonNull
    @Override
    public MediaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_item_media, parent, false);
        return new MediaHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MediaHolder viewHolder, int position) {
        final NewsMediaResp mediaResp = mMediaList.get(position);
        // A null item skips binding, so a recycled row keeps the content of the item it showed
        // before.
        if (mediaResp == null) {
            return;
        }

        final int avatarRadius = DensityUtil.dip2px(mContext, 8f);
        GlideUtils.loadRound(mContext, avatarRadius, mediaResp.getAvatar(),
                R.drawable.shape_holder_home_circle, viewHolder.avatarIV);
        viewHolder.nameTV.setText(mediaResp.getName());
        viewHolder.descTV.setText(mediaResp.getProfile());

        // Each case sets visibility, check state, gravity, padding and text. A followType outside
        // 0 to 2 leaves the box exactly as the recycled row had it.
        switch (mediaResp.getFollowType()) {
            case 2:
                viewHolder.concernCB.setVisibility(View.GONE);
                break;
            case 1: // 已关注
                viewHolder.concernCB.setVisibility(View.VISIBLE);
                viewHolder.concernCB.setChecked(true);
                viewHolder.concernCB.setGravity(Gravity.CENTER);
                int paddingHorizontal = DensityUtil.dip2px(mContext, 12f);
                // Followed: text centered, with 12dp of padding on both sides.
                viewHolder.concernCB.setPaddingRelative(paddingHorizontal, 0, paddingHorizontal, 0);
                viewHolder.concernCB.setText(mHasConcernModel);
                break;
            case 0: // 未关注
                viewHolder.concernCB.setVisibility(View.VISIBLE);
                viewHolder.concernCB.setChecked(false);
                viewHolder.concernCB.setGravity(Gravity.CENTER_VERTICAL);
                int paddingStart = DensityUtil.dip2px(mContext, 26f);
                int paddingEnd = DensityUtil.dip2px(mContext, 12f);
                // Not followed: 26dp of start padding and 12dp at the end, with text centered only
                // vertically.
                viewHolder.concernCB.setPaddingRelative(paddingStart, 0, paddingEnd, 0);
                viewHolder.concernCB.setText(mConcernModel);
                break;
        }

        // The click toggles the box by itself. The next bind resets it from followType, so callers
        // must update followType through refreshMediaConcern. The box passes type 0, and the
        // position is the one from bind time.
        viewHolder.concernCB.setOnClickListener(v -> {
            if (mListener != null) {
                // The id, not the url, is reported for a follow tap. The position is the one
                // captured at bind time, and it is refreshed by notifyItemChanged.
                mListener.onClickItem(position, 0, mediaResp.getId());
            }
        });
        viewHolder.view.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClickItem(position, TYPE_OPEN, mediaResp.getUrl());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mMediaList.size();
    }

    @Override
    public void refresh(List<NewsMediaResp> mediaList) {
        mMediaList.clear();
        // The list is copied into the adapter's own list, so later changes to the caller's list do
        // not show. A null argument throws.
        mMediaList.addAll(mediaList);
        notifyDataSetChanged();
    }

    @Override
    public void refresh(Map<NewsMediaResp, Boolean> mediaMap) {

    }

    @Override
    public void refreshText(TextSiteConfigResp textSiteConfigResp) {
        // New labels apply to every row, because notifyDataSetChanged rebinds all of them.
        mConcernModel = textSiteConfigResp.getTextConcern();
        mHasConcernModel = textSiteConfigResp.getTextHasConcern();
        notifyDataSetChanged();
    }

    public void setListener(OnClickItemListener listener) {
        this.mListener = listener;
    }

    /** 刷新媒体关注 */
    public void refreshMediaConcern(int position, String mediaId) {
        // Flips followType between 0 and 1 and rebinds only that row; an item with followType 2 is
        // left unchanged. The position must be inside the current list.
        NewsMediaResp media = mMediaList.get(position);
        int followType = media.getFollowType();
        if (followType == 0) { // 未关注
            media.setFollowType(1);
            notifyItemChanged(position);
        } else if (followType == 1) { // 已关注
            media.setFollowType(0);
            notifyItemChanged(position);
        }
    }

    /**
     * Looks up the row's views once, so binds do not search the view tree again.
     */
    class MediaHolder extends RecyclerView.ViewHolder {
        private View view;

        private ImageView avatarIV;
        private TextView nameTV;
        private TextView descTV;
        private CheckBox concernCB;

        public MediaHolder(View itemView) {
            super(itemView);
            view = itemView;

            avatarIV = view.findViewById(R.id.iv_avatar);
            nameTV = view.findViewById(R.id.tv_name);
            descTV = view.findViewById(R.id.tv_desc);
            concernCB = view.findViewById(R.id.cb_concern);
        }
    }
}
