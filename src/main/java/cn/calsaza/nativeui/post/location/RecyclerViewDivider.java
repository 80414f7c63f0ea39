/*
 * Gives each row of a RecyclerView a band of mDividerHeight pixels below it. getItemOffsets
 * reserves that space, and onDraw fills it with the paint's colour for every child on screen, the
 * last row included.
 */
package cn.calsaza.nativeui.post.location;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A divider of the given thickness and colour under each row (the callers' lists are vertical, the
 * orientation they pass being LinearLayoutManager.HORIZONTAL for a horizontal line).
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
    private final int mDividerHeight;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RecyclerViewDivider(Context context, int orientation, int dividerHeight, int dividerColor) {
        mDividerHeight = dividerHeight;
        mPaint.setColor(dividerColor);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom inset grows, so with a height of 2 each row's slot gains 2 px below it.
        outRect.set(0, 0, 0, mDividerHeight);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Starting below the bottom margin puts the band inside the reserved offset rather
            // than over the row.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            canvas.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mDividerHeight, mPaint);
        }
    }
}
