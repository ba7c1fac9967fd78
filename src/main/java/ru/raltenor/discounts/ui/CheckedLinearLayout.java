/*
 * A LinearLayout that implements Checkable by swapping its background. When checked, it saves the
 * current background and paints a solid colour read from the checkedBackgroundColor attribute.
 * When unchecked, it restores the saved drawable, or a fallback drawable if none was saved. Only
 * the two-argument constructor reads the attribute, so the other constructors leave the colour at
 * 0, which is fully transparent.
 */
package ru.raltenor.discounts.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.utils.Logger;

public class CheckedLinearLayout extends LinearLayout implements Checkable {

    private boolean checked;
    private Drawable notCheckableDrawable;
    /**
     * The ARGB colour used while checked; 0 is fully transparent.
     */
    private Integer checkableColor = 0;


    public CheckedLinearLayout(Context context) {
        super(context);
    }

    public CheckedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = null;
        try {
            // A failure to read the attributes is logged and the colour stays 0; the TypedArray is
            // always recycled.
            typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CheckedLinearLayout, 0, 0);
            checkableColor = typedArray.getColor(R.styleable.CheckedLinearLayout_checkedBackgroundColor, 0);
        } catch (Exception e) {
            Logger.e(e);
        } finally {
            if (typedArray != null) typedArray.recycle();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CheckedLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
    }

    @Override
    public void setChecked(boolean checked) {
        // Skipping unchanged states keeps a second setChecked(true) from saving the colour
        // background over the original one.
        if (this.checked != checked) {
            this.checked = checked;
            if (checked) {
                notCheckableDrawable = getBackground();
                setBackgroundColor(checkableColor);
            } else {
                if (notCheckableDrawable != null) {
                    // setBackground needs API 16, so older versions use setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        setBackgroundDrawable(notCheckableDrawable);
                    else setBackground(notCheckableDrawable);
                } else setBackgroundResource(R.drawable.abc_item_background_holo_light);
            }
        }
    }

    /**
     * Inverts the state through setChecked, so the background swap happens here too.
     */
    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
