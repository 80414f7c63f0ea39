/*
 * Reports every scroll to one listener and tells it when the top or bottom is reached. The top is
 * a scroll of zero or less. The bottom is when the visible height reaches the end of the first
 * child.
 */
package cn.calsaza.uikit.ui.widget;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A NestedScrollView that reports each scroll, and when it reaches its top or its bottom (the
 * tabs load their next page there).
 */
public class HomeNestedScrollView extends NestedScrollView {

    public interface OnPageScrollChangeListener {
        void onTop();

        void onBottom();

        void onScrollChange(int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    private OnPageScrollChangeListener mListener;

    public HomeNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollChangedListener(OnPageScrollChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener == null) return;
        mListener.onScrollChange(l, t, oldl, oldt);
        View child = getChildAt(0);
        // The top is checked first, so content shorter than the view gives only onTop. Example:
        // child 2000, height 800, t 1200 gives 1200 + 800 ≥ 2000, so onBottom.
        if (t <= 0) {
            mListener.onTop();
        } else if (child != null && t + getHeight() >= child.getHeight()) {
            mListener.onBottom();
        }
    }
}
