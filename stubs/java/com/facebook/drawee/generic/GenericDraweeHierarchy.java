/*
 * Stand-in for Fresco's GenericDraweeHierarchy (see SimpleDraweeView): how an image is drawn,
 * here its rounding.
 */
package com.facebook.drawee.generic;

public class GenericDraweeHierarchy {
    private final RoundingParams mRoundingParams;

    GenericDraweeHierarchy(RoundingParams roundingParams) {
        mRoundingParams = roundingParams;
    }

    public RoundingParams getRoundingParams() {
        return mRoundingParams;
    }
}
