/*
 * An edit text that shows a clear icon at its right edge while it holds text, and empties itself
 * when that icon is pressed. initButton loads the icon from the icClearButton attribute and
 * registers a watcher that sets drawCross from the text length. onDraw then attaches or removes
 * the icon as a compound drawable, and onTouchEvent tests presses against a square as tall as the
 * view at its right edge. With no icon attribute, drawCross stays false and the view acts as a
 * plain edit text.
 */
package ru.raltenor.maps.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import ru.raltenor.maps.R;
import ru.raltenor.utils.Logger;

public class ClearableEditText extends AppCompatEditText {

	protected boolean 		drawCross = false;
	protected Rect 			buttonRect = new Rect();
	protected Bitmap 		bitmap;
	protected BitmapDrawable bitmapDrawable;
	protected Paint paint = new Paint() {
		{
			setAntiAlias(false);
		}
	};
	/**
	 * Null until the first draw, so the first onDraw always applies the current drawCross state.
	 */
	Boolean tmpDrawCross;

	public ClearableEditText(Context con) {
		super(con);
		initButton(null);
	}

	public ClearableEditText(Context con, AttributeSet attrs) {
		super(con, attrs);
		initButton(attrs);
	}

	public ClearableEditText(Context con, AttributeSet attrs, int defStyle) {
		super(con, attrs, defStyle);
		initButton(attrs);
	}

	/**
	 * Clear input text
	 */
	private void clear() {
		setText("");
	}

	/**
	 * Create a rectangle for button area
	 * @param canvas Canvas to return rect
	 * @return Rect rectangle of the button area
	 */
	private Rect createButtonRect(Canvas canvas) {
		if (buttonRect == null) {
			buttonRect = new Rect();
		}
		// The button area is a square as tall as the canvas, at its right edge; a 400x60 canvas
		// gives (340, 0, 400, 60).
		buttonRect.set(canvas.getWidth() - canvas.getHeight(), 0, canvas.getWidth(), canvas.getHeight());
		return buttonRect;
	}

	/**
	 * Initialize button of clear control
	 * @param attrs attributes of the view, may be null
	 */
	private void initButton(AttributeSet attrs) {
		TypedArray obtainStyledAttributes = null;
		try {
			obtainStyledAttributes = this
					.getContext().obtainStyledAttributes(attrs, R.styleable.ClearableEditText, 0, 0);
			int resId = obtainStyledAttributes.getResourceId(R.styleable.ClearableEditText_icClearButton, 0);
			// A resource id of 0 means the attribute is absent, so bitmap stays null and the
			// watcher never turns the cross on.
			if (resId != 0) {
				bitmap = (BitmapFactory.decodeResource((getContext().getResources()), resId));
				bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
			}
		} catch (Exception e) {
			// If reading the attributes fails, the view still works, just without a clear button.
			Logger.logException(e);
		} finally {
			if (obtainStyledAttributes != null) {
				obtainStyledAttributes.recycle();
			}
		}
		addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if (bitmap != null) {
					if (s.length() > 0) {
						drawCross = true;
					} else {
						drawCross = false;
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
	}

	/**
	 * Get button area rect
	 * @param canvas canvas to measure, or null to use the view size
	 * @return rectangle of the button area
	 */
	protected Rect getButtonRect(Canvas canvas) {
		if (buttonRect == null) {
			buttonRect = new Rect();
		}
		if (canvas != null) {
			buttonRect.set(canvas.getWidth() - canvas.getHeight(), 0, canvas.getWidth(), canvas.getHeight());
		} else {
			// With no canvas, as in touch handling, the same square is measured from the view's
			// own width and height.
			buttonRect.set(getWidth() - getHeight(), 0, getWidth(), getHeight());
		}
		return buttonRect;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Change components of the control if requred
		if (tmpDrawCross == null || tmpDrawCross != drawCross) {
			tmpDrawCross = drawCross;
			if (drawCross) {
				// bitmapDrawable is set here, because drawCross only becomes true once a bitmap
				// was decoded.
				bitmapDrawable.setBounds(createButtonRect(canvas));
				setCompoundDrawablesWithIntrinsicBounds(null, null, bitmapDrawable, null);
			} else {
				setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (drawCross && isEnabled()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Touch coordinates are truncated to int; in a 400x60 view a press at x=350 falls
				// inside (340..400) and clears the text.
				if (getButtonRect(null).contains((int) event.getX(), (int) event.getY())) {
					clear();
					// Returning false without calling super keeps this press from the default
					// edit-text handling.
					return false;
				}
			}
		}
		return super.onTouchEvent(event);
	}
}
