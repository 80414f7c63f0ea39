/*
 * A bottom-in dialog that shows channel names in a four-column grid and passes the tapped channel
 * to a listener set by the caller, then closes. newInstance stores the names in the arguments,
 * onCreate copies them into mChannelList, and onCreateDialog builds the grid from that list.
 * setListener has to be called before the user taps. With no listener set, a tap only closes the
 * dialog.
 */
package cn.calsaza.uikit.ui.news;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calsaza.function.util.DensityUtil;
import cn.calsaza.function.util.ResourceUtils;
import cn.calsaza.nativeui.common.widget.HorizontalDividerItemDecoration;
import cn.calsaza.nativeui.common.widget.VerticalDividerItemDecoration;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.OnClickItemListener;
import cn.calsaza.uikit.ui.news.adapter.NewsChannelAdapter;

import java.util.ArrayList;

public class NewsChannelDialogFragment extends DialogFragment {

    /**
     * The argument key is fully qualified, so it does not clash with other keys in the same
     * Bundle.
     */
    private final static String EXTRA_CHANNEL_LIST = "cn.calsaza.uikit.ui.news.NewsChannelDialogFragment.channelList";

    private Context mContext;
    /**
     * Starts out empty, so the grid shows no channels when no arguments were supplied.
     */
    private ArrayList<String> mChannelList = new ArrayList<>();
    private  OnClickItemListener mListener;

    public static NewsChannelDialogFragment newInstance(ArrayList<String> channelList) {
        NewsChannelDialogFragment fragment = new NewsChannelDialogFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(EXTRA_CHANNEL_LIST, channelList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mContext = getActivity();
        Bundle arguments = getArguments();
        if (arguments != null) {
            ArrayList<String> channelList = arguments.getStringArrayList(EXTRA_CHANNEL_LIST);
            mChannelList.clear();
            // The arguments must hold the list that newInstance put there; a null list makes
            // addAll throw.
            mChannelList.addAll(channelList);
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity(), R.style.NormalDialog_BottomIn);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        // The decor view serves only as the parent for layout params, since inflate does not
        // attach to it, and it is null when the dialog has no window.
        ViewGroup container = window != null ? (ViewGroup) window.getDecorView() : null;
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_fragment_news_channel, container, false);
        initView(rootView);
        dialog.setContentView(rootView);
        // The dialog can be dismissed with back, with a tap outside, or with the close icon.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    private void initView(View view) {
        TextView tvTitle = view.findViewById(R.id.tv_title);
        ImageView ivClose = view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(v -> dismiss());

        RecyclerView recyclerChannel = view.findViewById(R.id.recycler_channel);
        // The grid has four columns, so eight channels fill two rows.
        recyclerChannel.setLayoutManager(new GridLayoutManager(mContext, 4, GridLayoutManager.VERTICAL, false));
        Paint verticalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        verticalPaint.setColor(ResourceUtils.getColor(mContext, R.color.color_ffffff));
        // White spacing of 10dp goes between columns and 15dp between rows.
        verticalPaint.setStrokeWidth(DensityUtil.dip2px(mContext, 10));
        Paint horizontalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        horizontalPaint.setColor(ResourceUtils.getColor(mContext, R.color.color_ffffff));
        horizontalPaint.setStrokeWidth(DensityUtil.dip2px(mContext, 15));
        VerticalDividerItemDecoration verticalDivider = new VerticalDividerItemDecoration
                .Builder(mContext)
                .paint(verticalPaint)
                .build();
        HorizontalDividerItemDecoration horizontalDivider = new HorizontalDividerItemDecoration
                .Builder(mContext)
                .paint(horizontalPaint)
                .build();
        recyclerChannel.addItemDecoration(verticalDivider);
        recyclerChannel.addItemDecoration(horizontalDivider);
        NewsChannelAdapter channelAdapter = new NewsChannelAdapter(mContext);
        recyclerChannel.setAdapter(channelAdapter);
        channelAdapter.refresh(mChannelList);
        // Each tap is forwarded with its position, type and item, and the dialog is always
        // dismissed afterwards, whether or not a listener is set.
        channelAdapter.setListener((position, type, item) -> {
            if(mListener != null){
                mListener.onClickItem(position,type,item);
            }
            dismiss();
        });

    }

    /**
     * Setting null is allowed, because the item click checks for it before forwarding.
     */
    public void setListener(OnClickItemListener listener){

        mListener = listener;
    }
}
