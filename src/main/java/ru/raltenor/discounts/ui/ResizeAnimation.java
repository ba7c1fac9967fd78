/*
 * Animates a view's layout width and height from its size at construction to the given targets by
 * rewriting its layout params each frame. The view should already be laid out when this is
 * constructed.
 */
package ru.raltenor.discounts.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {
    private float mToHeight;
    private float mFromHeight;

    private float mToWidth;
    private float mFromWidth;

    private View mView;

    public ResizeAnimation(View v, float toWidth, float toHeight, int duration) {
        mToHeight = toHeight;
        mToWidth = toWidth;
        mFromHeight = v.getHeight();
        mFromWidth = v.getWidth();
        mView = v;
        setDuration(duration);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear interpolation: going from 100 to 300, time 0.25 gives 150.
        float height = (mToHeight - mFromHeight) * interpolatedTime + mFromHeight;
        float width = (mToWidth - mFromWidth) * interpolatedTime + mFromWidth;
        ViewGroup.LayoutParams p = mView.getLayoutParams();
        p.height = (int) height;
        p.width = (int) width;
        mView.requestLayout();
    }

    private void finishAnimation() {
        ViewGroup.LayoutParams p = mView.getLayoutParams();
        p.height = (int) mToHeight;
        p.width = (int) mToWidth;
        mView.requestLayout();
    }

    @Override
    public void cancel() {
        // Cancelling snaps the view to the target size instead of leaving it part-way.
        finishAnimation();
        super.cancel();
    }
}
