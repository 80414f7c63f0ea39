/*
 * Stand-in for Fresco's RoundingParams (see SimpleDraweeView): the corner radii of an image.
 */
package com.facebook.drawee.generic;

public class RoundingParams {
    private final float[] mRadii = new float[8];

    /** In Fresco's order: top-left, top-right, bottom-right, bottom-left. */
    public RoundingParams setCornersRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        mRadii[0] = mRadii[1] = topLeft;
        mRadii[2] = mRadii[3] = topRight;
        mRadii[4] = mRadii[5] = bottomRight;
        mRadii[6] = mRadii[7] = bottomLeft;
        return this;
    }

    /** Eight values, x and y of each corner, in Path.addRoundRect's order. */
    public float[] getCornersRadii() {
        return mRadii;
    }
}
