package com.lorlatia.custom;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view's layout width and height from one size to another over the given duration in ms.
 * A width pair of equal values leaves the width as it is.
 */
public class ExpandAnimation extends Animation {

    private final View view;
    private final int fromWidth, toWidth, fromHeight, toHeight;

    public ExpandAnimation(View view, int fromWidth, int toWidth, int fromHeight, int toHeight, long duration) {
        this.view = view;
        this.fromWidth = fromWidth;
        this.toWidth = toWidth;
        this.fromHeight = fromHeight;
        this.toHeight = toHeight;
        setDuration(duration);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (fromWidth != toWidth) {
            params.width = (int) (fromWidth + (toWidth - fromWidth) * interpolatedTime);
        }
        params.height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
