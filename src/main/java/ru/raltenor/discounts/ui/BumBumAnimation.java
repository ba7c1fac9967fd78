/*
 * Scales a view about its centre in one pulse over a fixed second: it shrinks by up to percent and
 * then returns to full size, holding the last frame after the end.
 */
package ru.raltenor.discounts.ui;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class BumBumAnimation extends Animation {
    public static final float DEFAULT_PERSENT = 0.3f;
    float percent;
    int height;
    int width;

    public BumBumAnimation(float persent) {
        this.percent = persent;
    }

    public BumBumAnimation() {
        this(DEFAULT_PERSENT);
    }
    /**
     * Keeps the view size so the scale pivot is its centre; the duration set here replaces any set
     * earlier.
     */
    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        this.width = width;
        this.height = height;
        setDuration(1000);
        setFillAfter(true);
        setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final Matrix m = t.getMatrix();
        // 6.28 is close to 2π, so one run covers one full cosine cycle.
        double angle = 6.28f * interpolatedTime;
        // sx = 1 − p + p·cos². With p = 0.3, sx is 1 at t = 0, 0.7 at t = 0.25, 1 at t = 0.5 and
        // 0.7 again at t = 0.75. sy's two cosines are nearly the same, so it follows sx almost
        // exactly.
        float sx = 1 - percent + (float) (percent * Math.cos(angle) * Math.cos(angle));
        float sy = 1 - percent + (float) (percent * Math.cos(2 * Math.PI * interpolatedTime) * Math.cos(angle));
        m.setScale(sx, sy, width / 2.0f, height / 2.0f);
    }
}
