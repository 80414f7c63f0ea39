/*
 * Stand-in for XRefreshView (com.andview.refreshview; the library is not served): a vertical
 * container of a custom header and one content view. When the content is scrolled to its top, a
 * drag down pulls the header out; let go past the header's height it refreshes (the listener's
 * onRefresh(true)) until stopRefresh. Pull-up loading is not stood in: the chat only turns it off.
 */
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.andview.refreshview.callback.IHeaderCallBack;

public class XRefreshView extends LinearLayout {

    /** The refresh callback; override what is needed. */
    public static class SimpleXRefreshListener {
        public void onRefresh(boolean isPullDown) {
        }
    }

    private final int mTouchSlop;
    private SimpleXRefreshListener mListener;
    private View mHeader;
    private boolean mPullRefreshEnable = true;
    private boolean mRefreshing;
    private boolean mDragging;
    private float mDownY;

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setXRefreshViewListener(SimpleXRefreshListener listener) {
        mListener = listener;
    }

    /** The header must implement IHeaderCallBack; it replaces the one set before. */
    public void setCustomHeaderView(View header) {
        removeView(mHeader);
        mHeader = header;
        addView(header, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        // no pull-up loading here
    }

    public void setMoveFootWhenDisablePullLoadMore(boolean move) {
        // no footer here
    }

    /** Ends a refresh: the header goes back up. */
    public void stopRefresh() {
        mRefreshing = false;
        if (mHeader != null) {
            ((IHeaderCallBack) mHeader).onStateFinish();
            setHeaderHeight(0);
        }
    }

    private boolean canPull() {
        View content = getChildAt(getChildCount() - 1);
        return isEnabled() && mPullRefreshEnable && !mRefreshing && mHeader != null
                && content != mHeader && !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
            mDragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                && event.getY() - mDownY > mTouchSlop && canPull()) {
            mDragging = true;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && event.getY() - mDownY > mTouchSlop && canPull()) {
                    mDragging = true;
                }
                if (mDragging) {
                    // The header follows the finger at half its speed.
                    int height = (int) Math.max(0, (event.getY() - mDownY) / 2);
                    setHeaderHeight(height);
                    IHeaderCallBack header = (IHeaderCallBack) mHeader;
                    if (height >= header.getHeaderHeight()) {
                        header.onStateReady();
                    } else {
                        header.onStateNormal();
                    }
                }
                return mDragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    release();
                }
                return true;
            default:
                return mDragging;
        }
    }

    private void release() {
        IHeaderCallBack header = (IHeaderCallBack) mHeader;
        if (mHeader.getLayoutParams().height < header.getHeaderHeight()) {
            setHeaderHeight(0);
            return;
        }
        mRefreshing = true;
        setHeaderHeight(header.getHeaderHeight());
        header.onStateRefreshing();
        if (mListener != null) {
            mListener.onRefresh(true);
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = mHeader.getLayoutParams();
        params.height = height;
        mHeader.setLayoutParams(params);
    }
}
