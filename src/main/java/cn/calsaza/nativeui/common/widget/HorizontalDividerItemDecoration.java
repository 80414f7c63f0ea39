/*
 * getItemOffsets decides per row how much space goes above and below it, and onDraw asks it again
 * for each attached child and paints exactly those gaps, so reserved space and painted space
 * always match. Sizes are the stroke width truncated to int; fill style is set on a copy at draw
 * time, leaving the caller's Paint as it was. The Builder's Context is not used.
 */
package cn.calsaza.nativeui.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A gap under each row of a vertical list, as tall as the paint's stroke width and filled with its
 * colour; optionally one above the first row (its own paint) and one under the last.
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint;
    private final Paint mFirstPaint;
    private final boolean mShowLastDivider;

    private HorizontalDividerItemDecoration(Builder builder) {
        mPaint = builder.paint;
        mFirstPaint = builder.firstPaint;
        mShowLastDivider = builder.showLastDivider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // Only adapter position 0 gets a top gap, and only once firstDivider was set; its height
        // comes from mFirstPaint, not mPaint.
        int top = position == 0 && mFirstPaint != null ? (int) mFirstPaint.getStrokeWidth() : 0;
        // With 3 items, rows 0 and 1 always get the gap and row 2 only with showLastDivider; a
        // stroke width of 2.7 gives 2 px.
        int bottom = position < count - 1 || mShowLastDivider ? (int) mPaint.getStrokeWidth() : 0;
        outRect.set(0, top, 0, bottom);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Rect offsets = new Rect();
            getItemOffsets(offsets, child, parent, state);
            if (offsets.top > 0) {
                c.drawRect(child.getLeft(), child.getTop() - offsets.top, child.getRight(), child.getTop(), fill(mFirstPaint));
            }
            if (offsets.bottom > 0) {
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + offsets.bottom, fill(mPaint));
            }
        }
    }

    private static Paint fill(Paint paint) {
        Paint fill = new Paint(paint);
        fill.setStyle(Paint.Style.FILL);
        return fill;
    }

    public static class Builder {
        private Paint paint = new Paint();
        private Paint firstPaint;
        private boolean showLastDivider;

        public Builder(Context context) {
        }

        public Builder paint(Paint paint) {
            this.paint = paint;
            return this;
        }

        public Builder firstDivider(Paint paint) {
            this.firstPaint = paint;
            return this;
        }

        public Builder showLastDivider(boolean show) {
            this.showLastDivider = show;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
