/*
 * LinearLayout that keeps extra fingers away from its children: the down event of a second pointer
 * is not dispatched, and the result of the first finger's down dispatch is returned for it
 * instead.
 */
package ru.raltenor.maps.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class SingleTouchLinearLayout extends LinearLayout {

	public SingleTouchLinearLayout(Context context) {
		super(context);
	}

	/**
	 * Whether the last ACTION_DOWN was handled by the layout or a child.
	 */
	private boolean last=false;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
			return last;
		} else {
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
				last = super.dispatchTouchEvent(ev);
				return last;
			} else {
				// Moves, pointer-up and up events are still dispatched normally, including those
				// that carry the skipped pointer.
				return super.dispatchTouchEvent(ev);
			}
		}
	}
	
	public SingleTouchLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public SingleTouchLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


}
