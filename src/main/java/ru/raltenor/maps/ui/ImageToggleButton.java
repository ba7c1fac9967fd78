/*
 * Image button that keeps a checked flag like a toggle button. A click flips the flag, which adds
 * the checked drawable state, is reported to accessibility and is sent to two optional listeners.
 * When a toggled alpha is set, the drawable is fully opaque while checked and drawn at that alpha
 * while unchecked.
 */
package ru.raltenor.maps.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageButton;

import ru.raltenor.maps.R;

/**
 * Этот класс повторяет <code>ToggleButton</code>, но при этом только изображение
 */
public class ImageToggleButton extends AppCompatImageButton implements Checkable {

	/**
	 * Full drawable opacity; as the toggledAlpha value it turns the alpha change off.
	 */
	private static final int NO_ALPHA = 255;

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	public interface OnCheckedChangeListener {

		/**
		 * Обратный вызов состояния кнопки изменен
		 * 
		 * @param buttonView
		 *            кнопка, чье состояние изменилось
		 * @param isChecked
		 *            текущее состояние кнопки
		 */
		void onCheckedChanged(ImageToggleButton buttonView, boolean isChecked);
	}

	private OnCheckedChangeListener mOnCheckedChangeWidgetListener;

	private OnCheckedChangeListener mOnCheckedChangeListener;

	/**
	 * True while listeners are being notified; a setChecked call made from a listener then updates
	 * the state but does not notify again.
	 */
	private boolean mBroadcasting;

	/**
	 * Текущее состояние кнопки: выбрана или нет.
	 */
	private boolean mChecked;

	/**
	 * Alpha for the unchecked drawable, read from toggledAlpha and NO_ALPHA by default.
	 */
	private int mToggledAlpha;

	public ImageToggleButton(Context context) {
		this(context, null);
	}

	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved for state_checked, which mergeDrawableStates writes into the
		// array.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);
		event.setClassName(ImageToggleButton.class.getSimpleName());
		event.setChecked(mChecked);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		info.setClassName(ImageToggleButton.class.getSimpleName());
		info.setCheckable(true);
		info.setChecked(mChecked);
	}

	@Override
	public boolean performClick() {
		// Toggling before super.performClick means click listeners already see the new state.
		toggle();
		return super.performClick();
	}

	public void setChecked(boolean checked) {
		if (mChecked != checked) {
			mChecked = checked;
			refreshDrawableState();

			// Избежать бесконечной рекурсии, если setChecked() вызывается
			// вместе с слушателем
			if (mBroadcasting) {
				return;
			}

			mBroadcasting = true;
			// The public listener is called before the widget listener.
			if (mOnCheckedChangeListener != null) {
				mOnCheckedChangeListener.onCheckedChanged(ImageToggleButton.this, mChecked);
			}
			if (mOnCheckedChangeWidgetListener != null) {
				mOnCheckedChangeWidgetListener.onCheckedChanged(ImageToggleButton.this, mChecked);
			}

			mBroadcasting = false;

			// Runs after notification, so it uses the final value even if a listener changed it;
			// with toggledAlpha 100, an unchecked button draws at 100 and a checked one at 255.
			if (mToggledAlpha != NO_ALPHA) {
				getDrawable().setAlpha((mChecked ? NO_ALPHA : mToggledAlpha));
			}
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	void setOnCheckedChangeWidgetListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeWidgetListener = listener;
	}

	public void toggle() {
		setChecked(!mChecked);
	}

	public ImageToggleButton(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.imageToggleButton);
	}

	public ImageToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray arr = context
				.obtainStyledAttributes(attrs, R.styleable.ImageToggleButton, defStyle, 0);
		mToggledAlpha = arr.getInt(R.styleable.ImageToggleButton_toggledAlpha, NO_ALPHA);
		// mChecked is first set to the opposite of the attribute, so setChecked sees a change and
		// runs in full, applying the drawable state and alpha. With checked false in XML, mChecked
		// becomes true, and setChecked(false) sets the alpha to toggledAlpha. No listeners exist
		// yet, so nothing is notified.
		setChecked(!(this.mChecked = !arr.getBoolean(R.styleable.ImageToggleButton_checked, false)));
		arr.recycle();

		setClickable(true);
		setFocusable(true);
	}

}
