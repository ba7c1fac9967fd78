/*
 * Reports on every measure pass whether the soft keyboard seems open, by comparing the space this
 * layout is offered with the display height. The context must be an Activity, since it is cast to
 * one.
 */
package ru.raltenor.discounts.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import ru.raltenor.discounts.R;

public class LinearLayoutThatDetectKeyboard extends LinearLayout {

    private Rect rect = new Rect();
    private KeyboardListener listener;

    public LinearLayoutThatDetectKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int proposedheight = MeasureSpec.getSize(heightMeasureSpec);

        Activity activity = (Activity) getContext();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        // Display height minus status bar and proposed height counts as shown above the
        // keyboard_height dimension; for example 1920 - 72 - 1000 = 848.
        int keyboardHeight = activity.getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight - proposedheight;

        if(listener != null){
            listener.onSoftKeyboardShown(proposedheight, keyboardHeight > getResources().getDimension(R.dimen.keyboard_height));
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    public void setKeyboardListener(KeyboardListener listener){
        this.listener = listener;
    }

    public interface KeyboardListener{
        void onSoftKeyboardShown(int newHeight, boolean isShown);
    }
}
