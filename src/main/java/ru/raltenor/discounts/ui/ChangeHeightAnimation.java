/*
 * Animates a view's height by writing layoutParams.height on each frame and requesting a layout.
 * The constructor resolves the final height (measuring via SystemUtils when the view is
 * wrap_content) and sets the start height at once. Every frame uses linear steps from the begin
 * height, and the last frame or a cancel sets the exact end height.
 */
package ru.raltenor.discounts.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import ru.raltenor.discounts.utils.SystemUtils;

/**
 * Анимация изменения высоты виджета
 */
public class ChangeHeightAnimation extends Animation {

    private int beginHeight;
    private int endHeight;
    private int delta;
    private View animatedView;

    /**
     * Конструктор анимации
     * @param animatedView - View, для которого применяется анимация
     * @param duration - продолжительность анимации
     * @param beginHeight - исходная высота
     * @param endHeight - конечная высота
     */
    public ChangeHeightAnimation(View animatedView, int duration,
                                 int beginHeight, int endHeight) {
        setDuration(duration);
        this.animatedView = animatedView;
        this.beginHeight = beginHeight;
        // The wrap_content check must come before the height is overwritten with beginHeight
        // below, or it would never match.
        if (animatedView.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT)
            this.endHeight = SystemUtils.getHeightForWrapContent(this.animatedView, endHeight);
        else
            this.endHeight = endHeight;
        // Positive when shrinking. For example, begin 200 and end 50 give delta 150, so at t = 0.4
        // the height is 200 − 60 = 140.
        this.delta = beginHeight - this.endHeight;
        this.animatedView.getLayoutParams().height = beginHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        super.applyTransformation(interpolatedTime, transformation);
        // The final frame sets endHeight exactly instead of relying on the truncated int step.
        if (interpolatedTime < 1.0f) {
            animatedView.getLayoutParams().height = beginHeight - (int)(delta * interpolatedTime);
            animatedView.requestLayout();
        } else finishAnimation();
    }

    @Override
    public void cancel() {
        // Cancelling jumps straight to the end height rather than leaving the view partway.
        finishAnimation();
        super.cancel();
    }

    /**
     * Операци, выполняемые по окончании анимации
     */
    private void finishAnimation() {
        animatedView.getLayoutParams().height = endHeight;
        animatedView.requestLayout();
    }
}
