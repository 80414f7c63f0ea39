/*
 * Builds one inflated row per module, each with its name and an icon loaded by GlideUtils. The
 * row's tap passes that module's name, code and url to the listener. Each refresh rebuilds the
 * whole panel.
 */
package cn.calsaza.uikit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calsaza.function.util.GlideUtils;
import cn.calsaza.nativeui.server.resp.FuncResp;
import cn.calsaza.uikit.R;

import java.util.List;

/**
 * The "more" panel: one row per module of the site (icon and name); a tap hands the module's
 * name, code and url to the listener.
 */
public class MoreModuleLayout extends LinearLayout {
    private OnClickModuleListener mListener;

    public MoreModuleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnClickModuleListener(OnClickModuleListener listener) {
        this.mListener = listener;
    }

    public void refreshModule(List<FuncResp> modules) {
        // Rows from the last refresh are dropped first, so a refresh replaces the rows and never
        // adds to them. The list must not be null, because the loop reads it directly.
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (FuncResp module : modules) {
            View row = inflater.inflate(R.layout.item_more_module, this, false);
            ((TextView) row.findViewById(R.id.tv_module_name)).setText(module.getName());
            GlideUtils.load(getContext(), module.getIconUrl(), row.findViewById(R.id.iv_module_icon));
            // The listener is read at tap time, so one set after a refresh still gets the taps.
            row.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onClickModule(module.getName(), module.getCode(), module.getUrl());
                }
            });
            addView(row);
        }
    }

    public interface OnClickModuleListener {
        void onClickModule(String name, String code, String url);
    }
}
