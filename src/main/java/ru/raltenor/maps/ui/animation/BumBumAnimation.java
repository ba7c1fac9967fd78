/*
 * Pulsing scale animation around the view's centre: over one second it shrinks and returns twice,
 * then keeps its last frame.
 */
package ru.raltenor.maps.ui.animation;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class BumBumAnimation extends Animation {
	
	public static final float DEFAULT_PERSENT = 0.3f;
	
	float percent;
	int width;
	int height;

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		Matrix m = t.getMatrix();
		// 6.28 approximates one full turn, so the squared cosine is 1 at t = 0, 0.5 and 1 and 0 at
		// t = 0.25 and 0.75; with percent 0.3, the x scale dips to 0.7 at those quarter points.
		// The y term multiplies two cosines of nearly the same angle, so it nearly matches x.
		float angle = 6.28f * interpolatedTime;
		m.setScale(
				1 - percent + (float) (percent * Math.cos(angle) * Math.cos(angle)),
				1 - percent + (float) (percent * Math.cos(interpolatedTime * 2 * Math.PI) * Math.cos(angle)),
				width / 2.0f, height / 2.0f);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);

		this.width = width;
		this.height = height;

		// Set in initialize, so these values replace any duration, fill or interpolator set before
		// the animation starts.
		setDuration(1000);
		setFillAfter(true);
		setInterpolator(new LinearInterpolator());
	}
	
	public BumBumAnimation(float percent) {
		this.percent = percent;
	}
	
	public BumBumAnimation() {
		this(DEFAULT_PERSENT);
	}

}
