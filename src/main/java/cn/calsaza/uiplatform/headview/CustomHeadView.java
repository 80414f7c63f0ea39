/*
 * A centered hint line for a pull-down refresh header. The refresh view calls the IHeaderCallBack
 * state methods as a pull goes on, and each one swaps the hint text. Normal and finish both show
 * the pull text again, so the next pull starts from it.
 */
package cn.calsaza.uiplatform.headview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calsaza.R;
import cn.calsaza.function.util.DensityUtil;

import com.andview.refreshview.callback.IHeaderCallBack;

/**
 * The pull-down header of the chat's history: a line telling what letting go does.
 */
public class CustomHeadView extends LinearLayout implements IHeaderCallBack {
    private final TextView mHintTV;

    public CustomHeadView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        mHintTV = new TextView(context);
        mHintTV.setText(R.string.header_pull);
        addView(mHintTV);
    }

    @Override
    public void onStateNormal() {
        mHintTV.setText(R.string.header_pull);
    }

    @Override
    public void onStateReady() {
        mHintTV.setText(R.string.header_release);
    }

    @Override
    public void onStateRefreshing() {
        mHintTV.setText(R.string.header_loading);
    }

    @Override
    public void onStateFinish() {
        mHintTV.setText(R.string.header_pull);
    }

    @Override
    public int getHeaderHeight() {
        // The height reported to the refresh view, converted from 48 by DensityUtil for the
        // context's density.
        return DensityUtil.dip2px(getContext(), 48);
    }
}
