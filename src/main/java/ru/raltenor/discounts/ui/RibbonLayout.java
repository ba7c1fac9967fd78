/*
 * A vertical LinearLayout that places added views in centred horizontal rows, starting a new row
 * when the next view would not fit the width. addView only queues a view. addRows drains the queue
 * once the width is known; it is called from onSizeChanged, and from onMeasure when the width is
 * unchanged. The last row stays open between calls so later views continue it, and an optional
 * delimiter layout is inflated between rows.
 */
package ru.raltenor.discounts.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RibbonLayout extends LinearLayout {

    /**
     * Views waiting for a known width; addRows empties it.
     */
    protected volatile List<View> childs = new ArrayList<View>();
    protected LinearLayout currentRow = null;
    protected Integer rowDelimiterResourceId;

    public RibbonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public RibbonLayout(Context context, Integer rowDelimiterResourceId) {
        super(context);
        setLayoutParams(new LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
        );
        setOrientation(VERTICAL);
        this.rowDelimiterResourceId = rowDelimiterResourceId;
    }

    protected int addRows(int maxWidth) {
        int totalHeight = 0;
        if (maxWidth > 0) {
            int currentRowWidth = 0;
            if (currentRow != null) {
                currentRowWidth = currentRow.getMeasuredWidth();
            }
            while (!childs.isEmpty()) {
                View child = childs.remove(0);
                // A zero spec is UNSPECIFIED with size 0, so each view reports its natural size.
                child.measure(0, 0);
                // Example with width 300 and views 120, 120 and 100 wide: the first two share a
                // row at 240, but the third would reach 340, so a new row starts.
                if (currentRowWidth + child.getMeasuredWidth() > maxWidth) {
                    if (currentRow != null) {
                        currentRow.measure(0, 0);
                        totalHeight += currentRow.getMeasuredHeight();
                        currentRow = null;
                        // The delimiter is added only when the view opening the new row is
                        // visible.
                        if (rowDelimiterResourceId != null && child.getVisibility() == View.VISIBLE) {
                            addViewToBaseLayout(inflate(getContext(), rowDelimiterResourceId, null));
                        }
                    }
                }
                if (currentRow == null) {
                    currentRow = new LinearLayout(getContext());
                    ViewGroup.LayoutParams layoutParams = new LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((LayoutParams) layoutParams).gravity = Gravity.CENTER_HORIZONTAL;
                    currentRow.setLayoutParams(layoutParams);
                    currentRow.setOrientation(LinearLayout.HORIZONTAL);
                    currentRow.setGravity(Gravity.CENTER);
                    addViewToBaseLayout(currentRow);
                    currentRowWidth = 0;
                }
                currentRow.addView(child);
                currentRowWidth += child.getMeasuredWidth();
            }
            if (currentRow != null) {
                currentRow.measure(0, 0);
                totalHeight += currentRow.getMeasuredHeight();
            }
            // The result is never below the current height; the calls in this class ignore it.
            if (totalHeight < getHeight()) {
                totalHeight = getHeight();
            }
            // Requests layout and redraw on every ancestor view so the new rows get sized.
            if (getParent() instanceof View) {
                View parent = this;
                do {
                    parent = (View) parent.getParent();
                    parent.requestLayout();
                    parent.postInvalidate();
                } while (parent.getParent() instanceof View);
            }
        }
        return totalHeight;
    }

    /**
     * Only this one-argument overload queues; the view is placed on the next addRows.
     */
    public void addView(View child) {
        childs.add(child);
        requestLayout();
        postInvalidate();
    }

    protected void addViewToBaseLayout(View child) {
        super.addView(child);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!childs.isEmpty() && getWidth() > 0 && getWidth() == MeasureSpec.getSize(widthMeasureSpec)) {
            addRows(getWidth());
        }
        // While views are still queued, the measured height is the sum of their natural heights.
        if (!childs.isEmpty()) {
            int childsH = 0;
            for (int i = 0; i < childs.size(); i++) {
                View child = childs.get(i);
                child.measure(0, 0);
                childsH += child.getMeasuredHeight();
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), childsH);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w > 0) {
            addRows(w);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
