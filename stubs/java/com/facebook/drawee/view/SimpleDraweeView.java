/*
 * Stand-in for Fresco's SimpleDraweeView (Fresco needs SoLoader and its native image pipeline,
 * which don't run here): an ImageView whose setImageURI loads the image through Glide, drawn
 * with the hierarchy's rounded corners.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.generic.GenericDraweeHierarchy;

public class SimpleDraweeView extends ImageView {
    private final Path mClip = new Path();
    private final RectF mBounds = new RectF();
    private float[] mRadii;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHierarchy(GenericDraweeHierarchy hierarchy) {
        mRadii = hierarchy.getRoundingParams() == null ? null : hierarchy.getRoundingParams().getCornersRadii();
        invalidate();
    }

    @Override
    public void setImageURI(Uri uri) {
        Glide.with(getContext().getApplicationContext()).load(uri).into(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mRadii != null) {
            mBounds.set(0, 0, getWidth(), getHeight());
            mClip.reset();
            mClip.addRoundRect(mBounds, mRadii, Path.Direction.CW);
            canvas.clipPath(mClip);
        }
        super.onDraw(canvas);
    }
}
