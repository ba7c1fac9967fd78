/*
 * A CompoundButton that adds no behaviour of its own: both constructors only forward to the
 * superclass, so checked state and toggling come from CompoundButton.
 */
package ru.raltenor.discounts.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * Двухстадийная кнопка.
 */
public class ToggleButton extends CompoundButton {

    public ToggleButton(Context context) {
        super(context);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
