/*
 * Renders the recommended-merchants block: header texts, a vertical list of BusinessInfo rows, a
 * no-data label and a "view more" link. It is a plain LinearLayout. Its link takes a URL instead
 * of a module, and its rows can also ask to place a call. Callers fill it through refreshText,
 * refreshRecommendBusiness and refreshMore. Every tap is passed to one
 * OnClickRecommendBusinessListener, looked up when the tap happens, so a tap before any listener
 * is set is dropped.
 */
package cn.calsaza.uikit.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calsaza.function.util.DensityUtil;
import cn.calsaza.function.util.ResourceUtils;
import cn.calsaza.nativeui.post.location.RecyclerViewDivider;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.model.BusinessInfo;
import cn.calsaza.uikit.ui.home.adapter.HomeBRecommendBusinessAdapter;

import java.util.List;

/**
 * 首页B端商家
 */

public class HomeBRecommendBusinessLayout extends LinearLayout {
    private final String TAG = HomeBRecommendBusinessLayout.class.getSimpleName();
    /**
     * Saved by the constructor and used to inflate the layout and build the list pieces.
     */
    private Context mContext;
    private RecyclerView mRecommendBusinessRecycler;
    private HomeBRecommendBusinessAdapter mRecommendBusinessAdapter;

    private TextView mViewMoreTV;
    private TextView mNoDataTV;
    private OnClickRecommendBusinessListener mListener;
    private TextView mBusinessTextTV;
    private TextView mBusinessAdsTextTV;

    public HomeBRecommendBusinessLayout(Context context) {
        this(context, null);
    }

    public HomeBRecommendBusinessLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors chain here, so initView runs once for any constructor.
     */
    public HomeBRecommendBusinessLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    private void initView() {
        // Inflated with this view as the parent, so the layout's children sit directly inside this
        // LinearLayout.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_home_b_recommend_business, this);

        mRecommendBusinessRecycler = view.findViewById(R.id.recycler_recommend_business);

        //  禁止滑动，为使Recycler的高度适应内容
        mRecommendBusinessRecycler.setNestedScrollingEnabled(false);

        // Not reversed, as in ClassifiedInfoLayout: the rows show in the server's order.
        LinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecommendBusinessRecycler.setLayoutManager(linearLayoutManager);

        // The separator is 1 dp converted to pixels for the current density, drawn in
        // color_e5e5e5.
        RecyclerViewDivider recyclerViewDivider = new RecyclerViewDivider(mContext, LinearLayoutManager.HORIZONTAL
                , DensityUtil.dip2px(mContext, 1), ResourceUtils.getColor(mContext, R.color.color_e5e5e5));
        mRecommendBusinessRecycler.addItemDecoration(recyclerViewDivider);

        // A single adapter is kept for the view's life. Later refreshes replace its rows and texts
        // instead of creating a new adapter.
        mRecommendBusinessAdapter = new HomeBRecommendBusinessAdapter(mContext);
        mRecommendBusinessRecycler.setAdapter(mRecommendBusinessAdapter);

        // These lookups run inside the constructor, so the labels exist before any refresh method
        // can be called.
        mViewMoreTV = view.findViewById(R.id.tv_view_more);
        mNoDataTV = view.findViewById(R.id.tv_no_data);
        mBusinessTextTV = view.findViewById(R.id.tv_text_business);
        mBusinessAdsTextTV = view.findViewById(R.id.tv_text_business_ads);
    }

    /**
     * The first four strings set this layout's labels, and the last two are passed on to the
     * adapter for its rows.
     */
    public void refreshText(String businessText, String businessAdsText, String moreText, String noDataText, String adapterBusinessText, String adapterBusinessAdsText) {
        mBusinessTextTV.setText(businessText);
        mBusinessAdsTextTV.setText(businessAdsText);
        mViewMoreTV.setText(moreText);
        mNoDataTV.setText(noDataText);
        mRecommendBusinessAdapter.refreshText(adapterBusinessText, adapterBusinessAdsText);
    }

    public void refreshRecommendBusiness(List<BusinessInfo> businessList) {
        // Null and empty lists are treated alike: the rows are hidden and the no-data label is
        // shown instead.
        if (businessList == null || businessList.isEmpty()) {
            mRecommendBusinessRecycler.setVisibility(GONE);
            mNoDataTV.setVisibility(VISIBLE);
        } else {
            mRecommendBusinessRecycler.setVisibility(VISIBLE);
            mNoDataTV.setVisibility(GONE);

            mRecommendBusinessAdapter.refresh(businessList);
            // Replaced on every non-empty refresh. It forwards two row events to mListener, and
            // each is dropped when no listener is set.
            mRecommendBusinessAdapter.setOnClickItemListener(new HomeBRecommendBusinessAdapter.OnClickItemListener() {
                @Override
                public void onClickItem(String url) {
                    if (mListener != null) {
                        mListener.onClickLink(url);
                    }
                }

                @Override
                public void onCallPhone(String phone) {
                    if (mListener != null) {
                        mListener.onCallPhone(phone);
                    }
                }
            });
        }
    }

    public void refreshMore(String url) {
        // A null or empty URL hides the link. For example, "" hides it, while a non-empty URL
        // shows it and a tap sends that URL through onClickLink, the same callback that row taps
        // use.
        if (TextUtils.isEmpty(url)) {
            mViewMoreTV.setVisibility(GONE);
        } else {
            mViewMoreTV.setVisibility(VISIBLE);
            mViewMoreTV.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onClickLink(url);
                }
            });
        }
    }

    public void setOnClickRecommendBusinessListener(OnClickRecommendBusinessListener listener) {
        this.mListener = listener;
    }

    /**
     * Both row taps and the "view more" link arrive through onClickLink. onCallPhone carries the
     * phone string from a row.
     */
    public interface OnClickRecommendBusinessListener {
        void onClickLink(String url);

        void onCallPhone(String phone);
    }
}
