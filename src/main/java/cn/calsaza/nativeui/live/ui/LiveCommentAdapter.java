/*
 * Backs a RecyclerView of live comments from one in-memory list. onCreateViewHolder inflates a
 * row, the view holder caches its three views, and onBindViewHolder fills them with the username,
 * the comment text and a circle-cropped avatar loaded by Glide. addComment appends and refresh
 * replaces the whole list. Both redraw every row through notifyDataSetChanged.
 */
package cn.calsaza.nativeui.live.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calsaza.R;
import cn.calsaza.nativeui.live.model.LiveComment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class LiveCommentAdapter extends RecyclerView.Adapter<LiveCommentAdapter.LiveCommentViewHolder> {

    private final List<LiveComment> mLiveCommentList = new ArrayList<>();
    private final Context mContext;


    /**
     * Only the application context is kept; it is used both to inflate rows and to start Glide
     * loads.
     */
    LiveCommentAdapter(@NonNull Context context) {
        mContext = context.getApplicationContext();
    }

    @NonNull
    @Override
    public LiveCommentViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View commentView = LayoutInflater.from(mContext)
                .inflate(R.layout.recycler_item_live_comment, viewGroup, false);
        return new LiveCommentViewHolder(commentView);
    }

    @Override
    public void onBindViewHolder(@NonNull LiveCommentViewHolder liveCommentViewHolder, int position) {
        LiveComment comment = mLiveCommentList.get(position);
        liveCommentViewHolder.commentTV.setText(comment.getComment());
        liveCommentViewHolder.usernameTV.setText(comment.getUsername());
        // Loading into the holder's ImageView replaces any request still running for that recycled
        // view, so a reused row does not end up with the previous comment's avatar.
        Glide.with(mContext)
                .load(comment.getAvatarUrl())
                .apply(new RequestOptions().circleCrop())
                .into(liveCommentViewHolder.userAvatarIV);
    }

    @Override
    public int getItemCount() {
        return mLiveCommentList.size();
    }

    public void addComment(LiveComment comment) {
        mLiveCommentList.add(comment);
        notifyDataSetChanged();
    }

    /**
     * Clears and then copies the elements, so the adapter keeps its own list and later changes to
     * the caller's list don't show until the next refresh.
     */
    public void refresh(List<LiveComment> commentList) {
        mLiveCommentList.clear();
        mLiveCommentList.addAll(commentList);
        notifyDataSetChanged();
    }

    class LiveCommentViewHolder extends RecyclerView.ViewHolder {
        private final View view;
        private final TextView usernameTV;
        private final TextView commentTV;
        private final ImageView userAvatarIV;

        LiveCommentViewHolder(View v) {
            super(v);
            this.view = v;
            this.usernameTV = view.findViewById(R.id.tv_username);
            this.commentTV = view.findViewById(R.id.tv_comment);
            this.userAvatarIV = view.findViewById(R.id.iv_avatar);
        }
    }
}
