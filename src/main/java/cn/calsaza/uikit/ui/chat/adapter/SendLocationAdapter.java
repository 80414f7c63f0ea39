/*
 * Holds a list of places for a RecyclerView and tracks one marked row by its position. refresh
 * replaces the whole list and clears the mark. A tap on a bound row stores its position, redraws
 * every row so that only this row is selected, and passes the place to the listener given to
 * setOnClickItemListener. refreshSearch shows its list exactly as refresh does.
 */
package cn.calsaza.uikit.ui.chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.calsaza.nativeui.post.location.Location;
import cn.calsaza.uikit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Places to pick from, each with its name and address; a tap marks the row and reports the place.
 */
public class SendLocationAdapter extends RecyclerView.Adapter<SendLocationAdapter.ViewHolder> {
    public interface OnClickItemListener {
        void onClickItem(Location location);
    }

    private final Context mContext;
    private final List<Location> mLocations = new ArrayList<>();
    /**
     * NO_POSITION means no row is marked, and onBindViewHolder compares each row's position
     * against this value.
     */
    private int mSelected = RecyclerView.NO_POSITION;
    private OnClickItemListener mListener;

    public SendLocationAdapter(Context context) {
        mContext = context;
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        mListener = listener;
    }

    /** Shows these places, none marked. */
    public void refresh(List<Location> locations) {
        mLocations.clear();
        // The places are copied into the adapter's own list, so later changes to the caller's list
        // do not reach the rows.
        mLocations.addAll(locations);
        mSelected = RecyclerView.NO_POSITION;
        notifyDataSetChanged();
    }

    /** The search results: shown the same way. */
    public void refreshSearch(List<Location> locations) {
        refresh(locations);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_item_send_location, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Location location = mLocations.get(position);
        holder.nameTV.setText(location.getLocationName());
        holder.addressTV.setText(location.getAddress());
        // The selected state is set on every bind, so a recycled view never keeps another row's
        // mark.
        holder.itemView.setSelected(position == mSelected);
        holder.itemView.setOnClickListener(view -> {
            // The holder's position is read at tap time, not the position it was bound at.
            // notifyDataSetChanged then rebinds every row, which unmarks the one marked before.
            mSelected = holder.getAdapterPosition();
            notifyDataSetChanged();
            if (mListener != null) {
                mListener.onClickItem(mLocations.get(mSelected));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mLocations.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameTV;
        final TextView addressTV;

        ViewHolder(View itemView) {
            super(itemView);
            nameTV = itemView.findViewById(R.id.tv_name);
            addressTV = itemView.findViewById(R.id.tv_address);
        }
    }
}
