/*
 * An ImageButton that keeps a checked flag, flips it on every click, and exposes it both as the
 * state_checked drawable state and through accessibility events and node info. setChecked is the
 * one place the flag changes. It refreshes the drawable state, notifies up to two listeners and,
 * when a toggled alpha is set, dims the image while unchecked. The constructors read the starting
 * checked value and the alpha from styled attributes, with the imageToggleButton theme attribute
 * supplying defaults.
 */
package ru.raltenor.discounts.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Checkable;
import android.widget.ImageButton;

import ru.raltenor.discounts.R;

/**
 * A button with two states, checked and unchecked. When the button is pressed
 * or clicked, the state changes automatically. Optionally, it can control
 * the alpha of its image depending on the checkstate.
 *
 * This widget is can be used where a {@link android.widget.ToggleButton} is
 * needed, but no text should be shown.
 *
 * See also the {@link android.R.attr#state_checked} attribute.
 */
public class ImageToggleButton extends ImageButton implements Checkable {

    /** The states for the Drawable. */
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    /**
     * Full opacity, and also the default for toggledAlpha; at this value the image alpha is never
     * touched.
     */
    private static final int NO_ALPHA = 255;

    private int mToggledAlpha;
    private boolean mChecked;
    /**
     * Set while listeners run, so a setChecked call made from inside a listener does not notify
     * again.
     */
    private boolean mBroadcasting;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    private OnCheckedChangeListener mOnCheckedChangeWidgetListener;

    public ImageToggleButton(Context context) {
        this(context, null);
    }

    public ImageToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.imageToggleButton);
    }

    public ImageToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Load attributes
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.ImageToggleButton, defStyle, 0);

        mToggledAlpha = a.getInt(R.styleable.ImageToggleButton_toggledAlpha, NO_ALPHA);
        boolean checked = a.getBoolean(R.styleable.ImageToggleButton_checked, false);
        // The flag is first set to the opposite value so that setChecked sees a change and runs
        // its refresh and alpha steps for the starting state. For example, an XML value of false
        // stores true here, then setChecked(false) applies the dimmed alpha. No listeners are
        // attached yet, so none fire.
        mChecked = !checked;
        setChecked(!mChecked);

        a.recycle();
        setClickable(true);
        setFocusable(true);
    }

    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for state_checked, which is merged in below only while
        // checked.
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

            // A nested call from a listener updates the flag and drawable state but returns before
            // notifying or setting alpha. The outer call then sets alpha from the latest flag.
            if (mBroadcasting) {
                return;
            }

            mBroadcasting = true;
            if (mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
            }
            if (mOnCheckedChangeWidgetListener != null) {
                mOnCheckedChangeWidgetListener.onCheckedChanged(this, mChecked);
            }
            mBroadcasting = false;

            if (mToggledAlpha != NO_ALPHA) {
                // Checked shows full opacity and unchecked uses the set value; toggledAlpha 100
                // gives alpha 100 when unchecked and 255 when checked.
                getDrawable().setAlpha(mChecked ? NO_ALPHA : mToggledAlpha);
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    /**
     * Package-private second listener, notified after the public one.
     */
    void setOnCheckedChangeWidgetListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeWidgetListener = listener;
    }

    public void toggle() {
        setChecked(!mChecked);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(ImageToggleButton imageToggleButton, boolean isChecked);
    }
}
