/*
 * Keeps a row of text tabs in step with a ViewPager. The tabs are rebuilt from the adapter's
 * titles whenever the pager gets a new adapter or that adapter reports a change. A tab tap sets
 * the pager's page, and the pager's page change then selects the tab. mSelected is shared with
 * TabStrip, which draws a rounded indicator under that tab. The indicator's size and corner radius
 * come from the setters.
 */
package cn.calsaza.uikit.ui.widget.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calsaza.function.util.DensityUtil;
import cn.calsaza.function.util.ResourceUtils;
import cn.calsaza.uikit.R;

/**
 * A scrolling strip of tabs titled by a ViewPager's adapter, with a rounded indicator under the
 * selected one. A tap selects the page; a page change selects the tab.
 */
public class HNTabLayout extends HorizontalScrollView {
    private final TabStrip mStrip;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mIndicatorRadius;
    private int mIndicatorHeight;
    private int mIndicatorWidth;
    /**
     * The index of the selected tab, written by selectTab and read by TabStrip when it draws.
     */
    private int mSelected;

    private ViewPager mViewPager;
    private PagerAdapter mAdapter;
    /**
     * Rebuilds the tabs whenever the registered adapter calls notifyDataSetChanged.
     */
    private final DataSetObserver mAdapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populateTabs();
        }
    };

    public HNTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mIndicatorPaint.setColor(ResourceUtils.getColor(context, R.color.color_f23d3d));
        // The default indicator height is 2dp. The width starts at 0, so no indicator shows until
        // setSelectedTabIndicatorWidth gives it a size.
        mIndicatorHeight = DensityUtil.dip2px(context, 2);
        mStrip = new TabStrip(context);
        addView(mStrip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setSelectedTabIndicatorRoundRadius(int radius) {
        mIndicatorRadius = radius;
        mStrip.invalidate();
    }

    public void setSelectedTabIndicatorHeight(int height) {
        mIndicatorHeight = height;
        mStrip.invalidate();
    }

    public void setSelectedTabIndicatorWidth(int width) {
        mIndicatorWidth = width;
        mStrip.invalidate();
    }

    /**
     * setupWithViewPager must run before any tab is tapped, because the tap handlers use
     * mViewPager.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // A later adapter swap on the pager rebuilds the tabs from the new adapter.
        viewPager.addOnAdapterChangeListener((pager, oldAdapter, newAdapter) -> setPagerAdapter(newAdapter));
        setPagerAdapter(viewPager.getAdapter());
    }

    /**
     * Unregisters from the old adapter first, so its changes no longer rebuild these tabs.
     */
    private void setPagerAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mAdapterObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mAdapterObserver);
        }
        populateTabs();
    }

    private void populateTabs() {
        mStrip.removeAllViews();
        // With no adapter there are no tabs, and the selection below finds no tab to mark.
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        Context context = getContext();
        // The selected state takes the first resource colour; every other state falls back to the
        // second.
        ColorStateList textColors = new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{ResourceUtils.getColor(context, R.color.color_f23d3d),
                        ResourceUtils.getColor(context, R.color.color_2b2b2b)});
        int padding = DensityUtil.dip2px(context, 12);
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(context);
            tab.setText(mAdapter.getPageTitle(i));
            tab.setTextColor(textColors);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            final int position = i;
            // The tap only moves the pager. The pager's onPageSelected then calls selectTab, so
            // both stay in step.
            tab.setOnClickListener(v -> mViewPager.setCurrentItem(position));
            mStrip.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Keeps the pager's current page selected after a rebuild, or uses 0 before a pager is
        // set.
        selectTab(mViewPager == null ? 0 : mViewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        mSelected = position;
        for (int i = 0; i < mStrip.getChildCount(); i++) {
            // Exactly one tab is selected when the position is in range; a position out of range
            // leaves none selected.
            mStrip.getChildAt(i).setSelected(i == position);
        }
        mStrip.invalidate();
        // getChildAt returns null out of range, so no scroll happens then.
        final View tab = mStrip.getChildAt(position);
        if (tab != null) {
            // Brings the selected tab towards the middle once it is laid out.
            post(() -> smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0));
        }
    }

    /** The tabs' row; it draws the indicator under the selected tab. */
    private class TabStrip extends LinearLayout {
        /**
         * One rectangle is reused for every draw instead of being made for each frame.
         */
        private final RectF mRect = new RectF();

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setWillNotDraw(false);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            // Drawn after the children so the indicator lies over them. An index with no tab draws
            // nothing.
            View tab = getChildAt(mSelected);
            if (tab == null) {
                return;
            }
            float center = (tab.getLeft() + tab.getRight()) / 2f;
            // The indicator is centred on the tab and sits on the strip's bottom edge. Example: a
            // tab from 100 to 200 with width 40 gives a rect from 130 to 170.
            mRect.set(center - mIndicatorWidth / 2f, getHeight() - mIndicatorHeight, center + mIndicatorWidth / 2f, getHeight());
            canvas.drawRoundRect(mRect, mIndicatorRadius, mIndicatorRadius, mIndicatorPaint);
        }
    }
}
