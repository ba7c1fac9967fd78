/*
 * Sizes children as squares derived from the container's height and child count, and sizes itself
 * to countColumns squares wide and one square high. The side is height / sqrt(count), lowered to
 * the width-scaled value when that is smaller. Visible children are measured AT_MOST that side,
 * then the view's own width and height are resolved against the parent specs.
 */
package ru.raltenor.discounts.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Класс, вычисляющий квадратные размеры ячейки по размерам контейнера.
 * Кол-во колонок по ширине задаётся {@link #countColumns}
 */
public class FixedSideDashboardLayout extends DashboardLayout {

    @SuppressWarnings({"UnusedDeclaration", "RedundantSuppression"})
    public FixedSideDashboardLayout(Context context) {
        super(context, null);
        init(null);
    }

    public FixedSideDashboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(attrs);
    }

    public FixedSideDashboardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mMaxChildWidth = 0;
        mMaxChildHeight = 0;

        int columnCount;
        final int count = getChildCount();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Measure once to find the maximum child size.
        int cell = (int) ((double) height / Math.sqrt(count));
        int tempSide = (int) (cell * (float) width / height);

        //выбираем меньшую сторону и делаем её равной другой
        if (cell > tempSide) {
            mMaxChildWidth = tempSide;
            mMaxChildHeight = tempSide;
        } else {
            mMaxChildWidth = cell;
            mMaxChildHeight = cell;
        }

        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxChildWidth, MeasureSpec.AT_MOST);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxChildHeight, MeasureSpec.AT_MOST);

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Subtracting padding from the packed spec lowers its size part, so each child
                // gets at most side - padding.
                child.measure(childWidthMeasureSpec - padding, childHeightMeasureSpec - padding);
            }
        }

        columnCount = countColumns <= 0 ? 1 : countColumns;

        // Set the size of the dashboard itself.
        width = resolveSize(mMaxChildWidth * columnCount, widthMeasureSpec);
        height = resolveSize(mMaxChildHeight, heightMeasureSpec);
        // When the parent allows less width, the stored cell width shrinks so columnCount cells
        // fit, e.g. 500 / 2 = 250.
        if (width < mMaxChildWidth * columnCount) {
            mMaxChildWidth = (width / columnCount);
        }

        setMeasuredDimension(width, height);
    }
}
