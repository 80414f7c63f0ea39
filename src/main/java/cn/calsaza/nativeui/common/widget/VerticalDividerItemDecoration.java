/*
 * Reserves the stroke width, truncated to int, to the right of every item including the last, and
 * paints a filled rectangle of that width beside each attached child from its top to its bottom.
 * The constructor copies the Builder's Paint and forces fill style, so later changes to the
 * caller's Paint do not reach the divider.
 */
package cn.calsaza.nativeui.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A gap right of each item, as wide as the paint's stroke width and filled with its colour.
 */
public class VerticalDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint;

    private VerticalDividerItemDecoration(Paint paint) {
        mPaint = new Paint(paint);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A stroke width below 1 gives 0: no gap and nothing drawn.
        outRect.set(0, 0, (int) mPaint.getStrokeWidth(), 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int width = (int) mPaint.getStrokeWidth();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            c.drawRect(child.getRight(), child.getTop(), child.getRight() + width, child.getBottom(), mPaint);
        }
    }

    public static class Builder {
        private Paint paint = new Paint();

        public Builder(Context context) {
        }

        public Builder paint(Paint paint) {
            this.paint = paint;
            return this;
        }

        public VerticalDividerItemDecoration build() {
            return new VerticalDividerItemDecoration(paint);
        }
    }
}
