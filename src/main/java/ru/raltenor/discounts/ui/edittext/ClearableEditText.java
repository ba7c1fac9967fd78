/*
 * An EditText that shows an optional cross icon at its right edge while it holds text, and empties
 * itself when that area is pressed. initButton loads the icon from the icClearButton attribute. A
 * TextWatcher, added on attach and removed on detach, sets drawCross from whether the text is
 * non-empty. onDraw compares drawCross with the last applied value and changes the right compound
 * drawable only when the two differ. onTouchEvent treats an ACTION_DOWN inside a square at the
 * right end, as wide as the view is tall, as a clear request.
 */
package ru.raltenor.discounts.ui.edittext;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.utils.Logger;

public class ClearableEditText extends EditText {
    /**
     * Whether the cross should show. Only the text watcher sets it, and only when an icon bitmap
     * was loaded.
     */
    private boolean drawCross = false;
    private BitmapDrawable bitmapDrawable;
    private TextWatcher textWatcher;
    private Rect buttonRect = new Rect();
    private Bitmap bitmap;
    /**
     * The drawCross value last applied in onDraw. It is null until the first draw, which forces
     * that draw to set the drawable.
     */
    private Boolean tmpDrawCross;

    public ClearableEditText(Context context) {
        super(context);
        initButton(null, 0, 0);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initButton(attrs, 0, 0);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initButton(attrs, defStyle, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ClearableEditText(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initButton(attrs, defStyle, defStyleRes);
    }

    /**
     * If the attribute is missing, bitmap stays null and drawCross stays false, so no cross ever
     * shows and touches are never taken as a clear request.
     */
    private void initButton(AttributeSet attrs, int defStyle, int defStyleRes) {
        TypedArray styled = null;
        try {
            styled = getContext().obtainStyledAttributes(attrs, R.styleable.ClearableEditText, defStyle, defStyleRes);

            int icClearButtonId = styled.getResourceId(R.styleable.ClearableEditText_icClearButton, 0);
            if (icClearButtonId != 0) {
                bitmap = BitmapFactory.decodeResource(getContext().getResources(), icClearButtonId);
                bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
            }
        } catch (Exception e) {
            Logger.e(e);
        } finally {
            if (styled != null) {
                styled.recycle();
            }
        }
    }

    private void addTextWatcher() {
        // This guard stops a repeated attach from registering a second watcher.
        if (textWatcher != null) return;
        textWatcher = createTextWatcher();
        addTextChangedListener(textWatcher);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        addTextWatcher();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The watcher is removed on detach and added again on attach, so at most one is registered
        // and only while the view is attached.
        removeTextWatcher();
        super.onDetachedFromWindow();
    }

    private void removeTextWatcher() {
        if (textWatcher == null) return;
        removeTextChangedListener(textWatcher);
        textWatcher = null;
    }

    private void clear() {
        setText("");
    }

    private TextWatcher createTextWatcher() {
        return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only whether the text is empty matters; onDraw reads the flag when it next runs.
                if (bitmap != null) {
                    if (s.length() > 0) drawCross = true;
                    else drawCross = false;
                }
            }
        };
    }

    /**
     * The square hit area at the right edge. For a 600x100 view it spans left 500, top 0, right
     * 600, bottom 100. With a null canvas, the view's own width and height are used.
     */
    private Rect getButtonRect(Canvas canvas) {
        if (buttonRect == null) buttonRect = new Rect();
        if (canvas != null)
            buttonRect.set(canvas.getWidth() - canvas.getHeight(), 0, canvas.getWidth(), canvas.getHeight());
        else buttonRect.set(getWidth() - getHeight(), 0, getWidth(), getHeight());
        return buttonRect;
    }

    /**
     * The same square as getButtonRect, but sized from the canvas. Both methods write into the one
     * shared buttonRect field.
     */
    private Rect createButtonRect(Canvas canvas) {
        if (buttonRect == null) buttonRect = new Rect();
        buttonRect.set(canvas.getWidth() - canvas.getHeight(), 0, canvas.getWidth(), canvas.getHeight());
        return buttonRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // tmpDrawCross is unboxed only after the null check. The compound drawable is changed only
        // when the flag differs, so this draw pass does not request a new layout every time.
        if (tmpDrawCross == null || tmpDrawCross != drawCross) {
            tmpDrawCross = drawCross;
            if (drawCross) {
                bitmapDrawable.setBounds(createButtonRect(canvas));
                setCompoundDrawablesWithIntrinsicBounds(null, null, bitmapDrawable, null);
            } else {
                setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            };
        };
    };

    /**
     * Only a press (ACTION_DOWN) counts, and only while the cross is shown and the view is
     * enabled. The event coordinates are view-local, matching the rect from getButtonRect(null).
     */
    private boolean isTouchToCross(MotionEvent event) {
        if (!this.drawCross || !this.isEnabled() || event.getAction() != MotionEvent.ACTION_DOWN)
            return false;
        Rect buttonRect = getButtonRect(null);
        return buttonRect.contains((int) event.getX(), (int) event.getY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For a press on the cross, super.onTouchEvent is skipped. Returning false on ACTION_DOWN
        // also means the rest of that gesture is not delivered to this view.
        if (isTouchToCross(event)) {
            clear();
            return false;
        }
        return super.onTouchEvent(event);
    };
}
