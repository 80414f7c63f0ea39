/*
 * Keeps its own copy of the business rows and the two tag labels, and picks each row's tag by the
 * item's ad flag. refresh replaces the list and refreshText replaces the labels; each redraws
 * every row. A tap on the row passes its url to the listener, and a tap on the phone passes the
 * phone number. Both taps are ignored while no listener is set.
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
import cn.calsaza.uikit.model.BusinessInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the home page's recommended businesses: a tag (business or ad), the name and the
 * phone; a tap on the row opens its page, a tap on the phone calls it.
 */
public class HomeBRecommendBusinessAdapter extends RecyclerView.Adapter<HomeBRecommendBusinessAdapter.ViewHolder> {
    private final Context mContext;
    /**
     * The adapter's own list, filled by copying in refresh; the caller's list is not kept.
     */
    private final List<BusinessInfo> mList = new ArrayList<>();
    private String mBusinessText;
    private String mBusinessAdsText;
    private OnClickItemListener mListener;

    public HomeBRecommendBusinessAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Labels and rows can arrive in either order; this rebinds all rows so tags already shown
     * update.
     */
    public void refreshText(String businessText, String businessAdsText) {
        this.mBusinessText = businessText;
        this.mBusinessAdsText = businessAdsText;
        notifyDataSetChanged();
    }

    public void refresh(List<BusinessInfo> list) {
        mList.clear();
        // The list passed to refresh must not be null; an empty list clears the rows.
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        this.mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_item_recommend_business, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BusinessInfo item = mList.get(position);
        // Both labels are null until refreshText runs, so the tag shows empty until then.
        holder.tagTV.setText(item.isAd() ? mBusinessAdsText : mBusinessText);
        holder.nameTV.setText(item.getName());
        holder.phoneTV.setText(item.getPhone());
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClickItem(item.getUrl());
            }
        });
        // The phone view has its own click listener and takes the tap, so a tap on the number
        // calls instead of opening the row's page.
        holder.phoneTV.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onCallPhone(item.getPhone());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tagTV;
        final TextView nameTV;
        final TextView phoneTV;

        ViewHolder(View itemView) {
            super(itemView);
            tagTV = itemView.findViewById(R.id.tv_tag);
            nameTV = itemView.findViewById(R.id.tv_name);
            phoneTV = itemView.findViewById(R.id.tv_phone);
        }
    }

    /**
     * Both callbacks receive the raw values from the item; HomeActivity, for example, drops empty
     * urls itself in openPage.
     */
    public interface OnClickItemListener {
        void onClickItem(String url);

        void onCallPhone(String phone);
    }
}
