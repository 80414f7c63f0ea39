/*
 * Renders the info block, a HomeModuleLayout, made of header texts, a vertical list of CityResold
 * rows, a no-data label and a "view more" link. Callers set labels with refreshText, rows with
 * refreshClassifiedInfo and the link with refreshMore, and may call each again to update. Row taps
 * and link taps both go to one OnClickInfoListener, which is looked up at tap time. So the
 * listener may be set before or after the data arrives.
 */
package cn.calsaza.uikit.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.calsaza.function.util.DensityUtil;
import cn.calsaza.function.util.ResourceUtils;
import cn.calsaza.nativeui.post.location.RecyclerViewDivider;
import cn.calsaza.nativeui.server.resp.FuncResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.model.CityResold;
import cn.calsaza.uikit.ui.home.adapter.ClassifiedInfoAdapter;

import java.util.List;

/**
 * 信息公告
 */

public class ClassifiedInfoLayout extends HomeModuleLayout {
    private final String TAG = ClassifiedInfoLayout.class.getSimpleName();
    /**
     * Kept from the constructor and used to inflate the layout and build the list's manager,
     * divider and adapter.
     */
    private Context mContext;

    private RecyclerView mClassifiedInfoRecycler;
    private ClassifiedInfoAdapter mClassifiedInfoAdapter;

    private TextView mViewMoreTV;
    private TextView mNoDataTV;
    private OnClickInfoListener mListener;
    private TextView mInfoTextTV;
    private TextView mInfoAdsTextTV;


    public ClassifiedInfoLayout(Context context) {
        this(context, null);
    }

    public ClassifiedInfoLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so the view tree is built exactly once whichever
     * constructor is used.
     */
    public ClassifiedInfoLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    private void initView() {
        // Inflating with this view as root attaches the layout's children directly, which is why
        // the views are then found on the returned view.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_classified_info, this);

        mNoDataTV = view.findViewById(R.id.tv_no_data);
        mViewMoreTV = view.findViewById(R.id.tv_view_more);
        mInfoTextTV = view.findViewById(R.id.tv_text_info);
        mInfoAdsTextTV = view.findViewById(R.id.tv_text_info_ads);

        mClassifiedInfoRecycler = view.findViewById(R.id.recycler_classified_info);
        //  禁止滑动，为使Recycler的高度适应内容
        mClassifiedInfoRecycler.setNestedScrollingEnabled(false);

        // Not reversed: the rows show in the server's order, its first row on top.
        LinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mClassifiedInfoRecycler.setLayoutManager(linearLayoutManager);

        // The divider thickness is 1 dp converted to pixels for the current screen density, drawn
        // in color_e5e5e5.
        RecyclerViewDivider recyclerViewDivider = new RecyclerViewDivider(mContext, LinearLayoutManager.HORIZONTAL
                , DensityUtil.dip2px(mContext, 1), ResourceUtils.getColor(mContext, R.color.color_e5e5e5));
        mClassifiedInfoRecycler.addItemDecoration(recyclerViewDivider);

        // One adapter lives as long as the view. Later refreshes only swap its rows and texts.
        mClassifiedInfoAdapter = new ClassifiedInfoAdapter(mContext);
        mClassifiedInfoRecycler.setAdapter(mClassifiedInfoAdapter);
    }

    @Override
    public String moduleCode() {
        return "info";
    }

    /**
     * The first four strings go to this layout's own labels and the last two go to the adapter. No
     * argument is checked for null here.
     */
    public void refreshText(String infoText, String infoAdsText, String moreText, String noDataText, String adapterInfoText, String adapterInfoAdsText) {
        mInfoTextTV.setText(infoText);
        mInfoAdsTextTV.setText(infoAdsText);
        mViewMoreTV.setText(moreText);
        mNoDataTV.setText(noDataText);
        mClassifiedInfoAdapter.refreshText(adapterInfoText, adapterInfoAdsText);
    }

    public void refreshClassifiedInfo(List<CityResold> classifiedList) {
        // A null or empty list both hide the rows and show the no-data label. For example, an
        // empty list leaves only the label visible.
        if (classifiedList == null || classifiedList.isEmpty()) {
            mClassifiedInfoRecycler.setVisibility(GONE);
            mNoDataTV.setVisibility(VISIBLE);
        } else {
            mClassifiedInfoRecycler.setVisibility(VISIBLE);
            mNoDataTV.setVisibility(GONE);

            mClassifiedInfoAdapter.refresh(classifiedList);
            // Set again on every non-empty refresh. A row tap forwards its URL only if a listener
            // is set at that moment.
            mClassifiedInfoAdapter.setOnClickItemListener(url -> {
                if (mListener != null) {
                    mListener.onClickLink(url);
                }
            });
        }
    }

    /**
     * A null module hides the link. Otherwise a tap reports the code, name and URL of the module
     * from the latest call.
     */
    public void refreshMore(FuncResp module) {
        if (module == null) {
            mViewMoreTV.setVisibility(GONE);
        } else {
            mViewMoreTV.setVisibility(VISIBLE);
            mViewMoreTV.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onClickModuleMore(module.getCode(), module.getName(), module.getUrl());
                }
            });
        }
    }

    public void setOnClickInfoListener(OnClickInfoListener listener) {
        this.mListener = listener;
    }

    /**
     * onClickLink receives row taps; onClickModuleMore receives the "view more" tap with the
     * module's fields.
     */
    public interface OnClickInfoListener {
        void onClickLink(String url);

        void onClickModuleMore(String code, String name, String url);
    }

}
