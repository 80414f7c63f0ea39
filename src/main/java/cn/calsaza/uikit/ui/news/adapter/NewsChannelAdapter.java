/*
 * Shows channel names as plain text rows. A tap reports the row's current adapter position, the
 * type 0 and the channel name. refresh replaces the whole list and redraws every row. Taps are
 * ignored while no listener is set.
 */
package cn.calsaza.uikit.ui.news.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.OnClickItemListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel names of the news home; a tap reports the channel's position (its pager index).
 */
public class NewsChannelAdapter extends RecyclerView.Adapter<NewsChannelAdapter.ChannelHolder> {
    private final Context mContext;
    /**
     * The adapter's own copy, filled in refresh; its order is the order of the positions reported
     * to the listener.
     */
    private final List<String> mChannelList = new ArrayList<>();
    private OnClickItemListener<String> mListener;

    public NewsChannelAdapter(Context context) {
        mContext = context;
    }

    /**
     * The list passed in must not be null; an empty list leaves no channels.
     */
    public void refresh(List<String> channelList) {
        mChannelList.clear();
        mChannelList.addAll(channelList);
        notifyDataSetChanged();
    }

    public void setListener(OnClickItemListener<String> listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ChannelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChannelHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_item_news_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelHolder holder, int position) {
        final String channel = mChannelList.get(position);
        holder.nameTV.setText(channel);
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                // The position is read when the tap happens, so it reflects moves since binding;
                // it is NO_POSITION (-1) while the row is being removed. The type is always 0
                // because this adapter has only one kind of tap.
                mListener.onClickItem(holder.getAdapterPosition(), 0, channel);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mChannelList.size();
    }

    static class ChannelHolder extends RecyclerView.ViewHolder {
        final TextView nameTV;

        ChannelHolder(View itemView) {
            super(itemView);
            nameTV = itemView.findViewById(R.id.tv_name);
        }
    }
}
