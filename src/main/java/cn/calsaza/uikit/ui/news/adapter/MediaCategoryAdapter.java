/*
 * Shows media categories as check boxes in single-select mode. Selection is kept by position in
 * mCategoryMap, separate from the category list. After each refresh, position 0 is selected. Any
 * checked change on a row selects that row, recolors every row and reports the category through
 * the listener with type 0.
 */
package cn.calsaza.uikit.ui.news.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import cn.calsaza.function.util.ResourceUtils;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.BaseRecyclerAdapter;
import cn.calsaza.uikit.base.OnClickItemListener;
import cn.calsaza.uikit.model.NewsMediaCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MediaCategoryAdapter extends RecyclerView.Adapter<MediaCategoryAdapter.CategoryHolder>
        implements BaseRecyclerAdapter<NewsMediaCategory> {
    private Context mContext;
    private OnClickItemListener mListener;

    /** 记录各分类的选中状态（单选模式） */
    private ArrayMap<Integer, Boolean> mCategoryMap = new ArrayMap<>();
    private List<NewsMediaCategory> mCategoryList = new ArrayList<>();

    public MediaCategoryAdapter(Context context) {
        mContext = context.getApplicationContext();
    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_item_media_category, parent, false);
        return new CategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryHolder viewHolder, int position) {
        final NewsMediaCategory category = mCategoryList.get(position);
        // The map value is unboxed into a boolean. It cannot be missing, because refresh stores a
        // key for every position in the list.
        boolean isChecked = mCategoryMap.get(position);
        if (category == null) {
            return;
        }

        viewHolder.categoryCB.setText(category.getTypename());
        // The text color is the only thing that marks the selected row; the box's own check state
        // is not set during bind.
        if (isChecked) {
            viewHolder.categoryCB.setTextColor(ResourceUtils.getColor(mContext, R.color.color_f23d3d));
        } else {
            viewHolder.categoryCB.setTextColor(ResourceUtils.getColor(mContext, R.color.color_2b2b2b));
        }

        // This fires on both checking and unchecking, and either one makes this position the
        // single selection.
        viewHolder.categoryCB.setOnCheckedChangeListener((buttonView, checked) -> {
            refreshSingleSelect(position);
            if (mListener != null) {
                mListener.onClickItem(position, 0, category);
            }
        });
    }

    /** 刷新选中状态 */
    private void refreshSingleSelect(int position) {
        // Every entry is cleared before one is set, so exactly one position stays true.
        for (Map.Entry<Integer, Boolean> entry : mCategoryMap.entrySet()) {
            entry.setValue(false);
        }
        mCategoryMap.put(position, true);
        // A full rebind is needed because the previously selected row also has to lose its color.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mCategoryList.size();
    }

    @Override
    public void refresh(List<NewsMediaCategory> categoryList) {
        mCategoryList.clear();
        mCategoryList.addAll(categoryList);

        mCategoryMap.clear();
        // One false entry per position. For example, three categories give {0:false, 1:false,
        // 2:false}, after which position 0 becomes true.
        for (int c = 0; c < mCategoryList.size(); c++) {
            mCategoryMap.put(c, false);
        }
        // Runs even for an empty list, leaving a key 0 with no row behind it.
        mCategoryMap.put(0, true);
        notifyDataSetChanged();
    }

    @Override
    public void refresh(Map<NewsMediaCategory, Boolean> categoryMap) {

    }

    @Override
    public void refreshText(TextSiteConfigResp textSiteConfigResp) {

    }

    public void setListener(OnClickItemListener listener) {
        this.mListener = listener;
    }

    class CategoryHolder extends RecyclerView.ViewHolder {
        private CheckBox categoryCB;

        CategoryHolder(View view) {
            super(view);

            categoryCB = view.findViewById(R.id.cb_category);
        }
    }
}
