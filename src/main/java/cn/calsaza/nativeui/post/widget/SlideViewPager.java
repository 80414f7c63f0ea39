/*
 * Gates both touch hooks on mCanSlide, so swiping between pages can be turned off and on at run
 * time.
 */
package cn.calsaza.nativeui.post.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off (while a recording runs).
 */
public class SlideViewPager extends ViewPager {
    private boolean mCanSlide = true;

    public SlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanSlide(boolean canSlide) {
        mCanSlide = canSlide;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuit: while disabled the pager never intercepts, so its children still receive
        // their touches.
        return mCanSlide && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false here keeps the pager's own drag handling from running.
        return mCanSlide && super.onTouchEvent(ev);
    }
}
