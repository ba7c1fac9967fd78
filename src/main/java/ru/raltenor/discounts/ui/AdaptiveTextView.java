/*
 * Shrinks the text size so that the longest space-separated word of the current text fits on one
 * line within the view's width. After the normal measure pass, onMeasure finds that word and
 * passes it to computeOptimalTextSize, which tests it with a Paint using the view's typeface. The
 * result is applied in pixels. Each search starts from the current size and only lowers it, so the
 * text never grows back on a later measure.
 */
package ru.raltenor.discounts.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AdaptiveTextView extends TextView {
    public AdaptiveTextView(Context context) {
        super(context);
    }

    public AdaptiveTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdaptiveTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Lowers the size one pixel per step until the word's measured width fits. For example, a word
     * that measures 120 px at size 40 against a 100 px width is retried at 39, 38 and so on until
     * it fits. Returns the unchanged size for an empty word or a width of zero or less, and can
     * reach 0 if nothing fits.
     */
    private float computeOptimalTextSize(String word, int width) {
        float size = getTextSize();
        if (word == null || TextUtils.isEmpty(word) || width <= 0) return size;
        Paint paint = new Paint();
        paint.setTypeface(getTypeface());
        paint.setTextSize(size);
        float textWidth = 0;
        do {
            textWidth = paint.measureText(word);
            if (textWidth > width) {
                size -= 1;
                paint.setTextSize(size);
            } else return size;
        } while (size > 0);
        return size;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        String text = getText().toString();
        if (!TextUtils.isEmpty(text)) {
            String longestWord = null;
            // Splits on single spaces only; on a tie in length, the first of the longest words is
            // kept.
            String[] words = text.split(" ");
            if (words != null && words.length > 0) {
                int maxLen = 0;
                for (String word : words)
                    if (word.length() > maxLen) {
                        maxLen = word.length();
                        longestWord = word;
                    }
                int measured = getMeasuredWidth();
                // Falls back to the current laid-out width when the measure pass produced no
                // width.
                int width = measured <= 0 ? getWidth() : measured;
                float size = computeOptimalTextSize(longestWord, width);
                setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }
    }
}
