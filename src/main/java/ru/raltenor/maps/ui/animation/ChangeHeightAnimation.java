/*
 * Animates a view's layout height linearly from a start value to an end value. It rewrites the
 * LayoutParams height and requests layout on each frame, then snaps to the end height when
 * finished or cancelled.
 */
package ru.raltenor.maps.ui.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import ru.raltenor.utils.HeightMeasurer;

/**
 * Поменять высоту view, установив начальнуюю и конечную точку
 * 
 */
public class ChangeHeightAnimation extends Animation {
	private int delta;
	private int beginHeight;
	private int endHeight;
	private View animatedView;

	public ChangeHeightAnimation(View v, int duration, int beginHeight, int endHeight) {
		this.setDuration(duration);
		animatedView = v;
		this.beginHeight = beginHeight;
		// Only a WRAP_CONTENT height sends the end value through HeightMeasurer; a fixed height
		// keeps the given end height.
		if (animatedView.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
			this.endHeight = HeightMeasurer.measure(animatedView, endHeight);
		} else {
			this.endHeight = endHeight;
		}
		delta = beginHeight - this.endHeight;

		// The start height is written at construction, before the animation runs, without a layout
		// request.
		animatedView.getLayoutParams().height = beginHeight;
	}
	
	private void finishAnimation() {
		animatedView.getLayoutParams().height = endHeight;
		animatedView.requestLayout();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.0f) {
			// With begin 100 and end 300, delta is -200, so at t = 0.5 the height is 100 + 100 =
			// 200.
			animatedView.getLayoutParams().height = (beginHeight) - (int) (delta * interpolatedTime);
			animatedView.requestLayout();
		} else {
			finishAnimation();
		}
	}

	@Override
	public void cancel() {
		// Cancelling also jumps to the end height instead of leaving the view part-way.
		finishAnimation();
		super.cancel();
	}
}
