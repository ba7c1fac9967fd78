/*
 * A ProgressBar subclass whose only constructor takes a context and attributes, the form that
 * layout inflation calls.
 */
package ru.raltenor.maps.ui.widget.materialprogress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** Круглый индикатор загрузки. */
public class CircleProgressBar extends ProgressBar {
    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
