/*
 * Shows or hides a view by animating its layout height between 0 and a full height taken from its
 * LayoutParams. A visible view is collapsed and finally set GONE. A hidden one is set VISIBLE at
 * height 0 and grown. After collapsing, the full height is put back into the params so a later
 * expand can reuse it.
 */
package ru.raltenor.maps.ui.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import ru.raltenor.utils.HeightMeasurer;

/**
 * Раскрыть/закрыть с заданной высотой
 * 
 */
public class ExpandCollapseAnimation extends Animation {
	private int mType;
	private int mEndHeight;
	private View mAnimatedView;

	public ExpandCollapseAnimation(View v, int duration, boolean isViewVisible) {
		this.setDuration(duration);
		mAnimatedView = v;

		mEndHeight = v.getLayoutParams().height; 
		if (mEndHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
			mEndHeight = HeightMeasurer.measure(mAnimatedView, 0);
		}
		// 1 means the view was visible and will collapse; 0 means it will expand.
		mType = isViewVisible ? 1 : 0;

		if (mType == 1) {
			return;
		}
		// Only the expand case changes the view here; a collapse starts from its current height.
		mAnimatedView.getLayoutParams().height = 0;
		mAnimatedView.setVisibility(View.VISIBLE);
	}
	
	private void finishAnimation() {
		if (mType == 0) {
			mAnimatedView.getLayoutParams().height = mEndHeight;
			mAnimatedView.requestLayout();
		} else {
			mAnimatedView.getLayoutParams().height = 0;
			mAnimatedView.setVisibility(View.GONE);
			mAnimatedView.requestLayout();
			// Restored after the layout request, so the params keep the full height for the next
			// expand while the view stays GONE.
			mAnimatedView.getLayoutParams().height = mEndHeight;
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.0f) {
			if (mType == 0) {
				// With an end height of 200 and t = 0.25, expanding gives 50 and collapsing gives
				// 150.
				mAnimatedView.getLayoutParams().height = (int) (mEndHeight * interpolatedTime);
			} else {
				mAnimatedView.getLayoutParams().height = mEndHeight - (int) (mEndHeight * interpolatedTime);
			}
			mAnimatedView.requestLayout();
		} else {
			finishAnimation();
		}
	}

	@Override
	public void cancel() {
		finishAnimation();
		super.cancel();
	}

	public boolean isTypeExpanded() {
		// True for the collapsing run, the one built for a visible view.
		return mType == 1;
	}

}
