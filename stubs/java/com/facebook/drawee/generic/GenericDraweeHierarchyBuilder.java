/*
 * Stand-in for Fresco's GenericDraweeHierarchyBuilder (see SimpleDraweeView).
 */
package com.facebook.drawee.generic;

import android.content.res.Resources;

public class GenericDraweeHierarchyBuilder {
    private RoundingParams mRoundingParams;

    /**
     * Ignores the resources, which Fresco's builder keeps for its drawables.
     */
    public static GenericDraweeHierarchyBuilder newInstance(Resources resources) {
        return new GenericDraweeHierarchyBuilder();
    }

    public GenericDraweeHierarchyBuilder setRoundingParams(RoundingParams roundingParams) {
        mRoundingParams = roundingParams;
        return this;
    }

    public GenericDraweeHierarchy build() {
        return new GenericDraweeHierarchy(mRoundingParams);
    }
}
