/*
 * Keeps its own copy of the classified rows and the two tag labels, and picks each row's tag by
 * the item's ad flag. refresh replaces the whole list and refreshText replaces the labels; each
 * redraws every row. A tap passes the row's url to the listener and is ignored while no listener
 * is set.
 */
package cn.calsaza.uikit.ui.home.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.calsaza.uikit.R;
import cn.calsaza.uikit.model.CityResold;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the home page's classified info: a tag (info or ad) and the title; a tap opens the
 * row's page.
 */
public class ClassifiedInfoAdapter extends RecyclerView.Adapter<ClassifiedInfoAdapter.ViewHolder> {
    private final Context mContext;
    /**
     * The adapter's own list: refresh copies items into it, so later changes to the caller's list
     * don't show until the next refresh.
     */
    private final List<CityResold> mList = new ArrayList<>();
    private String mInfoText;
    private String mInfoAdsText;
    private OnClickItemListener mListener;

    public ClassifiedInfoAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Labels may arrive before or after the rows; each call rebinds all rows so the visible tags
     * update.
     */
    public void refreshText(String infoText, String infoAdsText) {
        this.mInfoText = infoText;
        this.mInfoAdsText = infoAdsText;
        notifyDataSetChanged();
    }

    public void refresh(List<CityResold> list) {
        mList.clear();
        // The list passed to refresh must not be null; an empty list clears all rows.
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        this.mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_item_classified_info, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CityResold item = mList.get(position);
        // Until refreshText runs, both labels are null and the tag shows empty.
        holder.tagTV.setText(item.isAd() ? mInfoAdsText : mInfoText);
        holder.titleTV.setText(item.getTitle());
        // The listener is read when the tap happens, so a listener set after binding still
        // receives taps.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClickItem(item.getUrl());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tagTV;
        final TextView titleTV;

        ViewHolder(View itemView) {
            super(itemView);
            tagTV = itemView.findViewById(R.id.tv_tag);
            titleTV = itemView.findViewById(R.id.tv_title);
        }
    }

    public interface OnClickItemListener {
        void onClickItem(String url);
    }
}
