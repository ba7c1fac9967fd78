/*
 * Arranges the visible children in a grid of equal cells. onMeasure sizes every non-gone child to
 * the largest measured width and height and stores those maxima in mMaxChildWidth and
 * mMaxChildHeight. onLayout reads the maxima to pick a column count, the gaps and the cell size,
 * then places the children row by row in child order. The column count is either fixed through
 * countColumns or searched in onLayout, so the maxima come from the preceding measure pass. Gone
 * children take no cell.
 */
package ru.raltenor.discounts.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.utils.Logger;

public class DashboardLayout extends ViewGroup{
    protected int mMaxChildWidth = 0;
    protected int mMaxChildHeight = 0;
    protected int countColumns = -1; // если -1 - автоматически
    protected int padding = 0;
    protected boolean useVerticalSpace = true;
    protected boolean squareCell = false;

    /**
     * Multiplies the score of a grid whose last row is not full, so a grid that fills every cell
     * wins unless its gaps are much less balanced.
     */
    protected static final int UNEVEN_GRID_PENALTY_MULTIPLIER = 10;


    public DashboardLayout(Context context) {
        super(context, null);
        init(null);
    }

    public DashboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(attrs);
    }

    public DashboardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public int getCountColumns() {
        return countColumns;
    }

    /**
     * Without attrs every field keeps its initializer. If reading throws, the exception is logged
     * and fields assigned before the failure keep their new values; the TypedArray is recycled in
     * finally on every path.
     */
    protected void init(AttributeSet attrs){
        if (attrs != null) {
            TypedArray a = null;
            try {
                a = getContext().obtainStyledAttributes(attrs, R.styleable.DashboardLayout, 0, 0);
                countColumns = a.getInt(R.styleable.DashboardLayout_countColumns, -1);
                useVerticalSpace = a.getBoolean(R.styleable.DashboardLayout_useVerticalSpace, useVerticalSpace);
                squareCell = a.getBoolean(R.styleable.DashboardLayout_squareCell, squareCell);
                if (a.hasValue(R.styleable.DashboardLayout_padding))
                    padding = a.getDimensionPixelSize(R.styleable.DashboardLayout_padding, 0);
            }catch (Exception e){
                Logger.e(e);
            }
            finally {
                if (a != null) {
                    a.recycle();
                }
            }
        }
    }

    public boolean isSquareCell() {
        return squareCell;
    }

    public boolean isUseVerticalSpace() {
        return useVerticalSpace;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        final int width = r - l;
        final int height = b - t;

        final int count = getChildCount();

        int visibleCount = 0;
        for (int i=0; i< count; i++){
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE)
                visibleCount++;
        }

        if (visibleCount == 0) return;


        int minHPadding = Integer.MAX_VALUE;
        final ColumnCounts columnCounts = new ColumnCounts(countColumns);
        columnCounts.setCalcColumnCount(1);
        int calcRowCount;
        int hPadding;
        int vPadding;
        // Tries 1, 2, 3... columns and scores each by the difference between the horizontal and
        // vertical gaps. It stops at the first score that is not lower than the last, stepping
        // back one column, or once all children fit in one row. Example: width 400, height 300,
        // 100x100 cells, 4 children: one column scores |-20-150| = 170, two columns |33-66| = 33,
        // three columns (2 rows, 6 cells) 8*10 = 80, so two columns with gaps 66 and 33 are kept.
        while (true) {

            calcRowCount = (visibleCount - 1) / columnCounts.getCalcColumnCount() + 1;

            // Gaps are spread over count+1 slots, one before, between and after the cells; they
            // turn negative when cells do not fit, as the -20 above.
            hPadding = (width - (mMaxChildWidth * columnCounts.getCalcColumnCount())) / (columnCounts.getCalcColumnCount() + 1);
            vPadding = (height - (mMaxChildHeight * calcRowCount)) / (calcRowCount + 1);
            int newHPadding = Math.abs(vPadding - hPadding);
            if (columnCounts.getCalcColumnCount() * calcRowCount != visibleCount) {
                newHPadding *= UNEVEN_GRID_PENALTY_MULTIPLIER;
            }

            if (newHPadding >= minHPadding) {
                columnCounts.setCalcColumnCount(columnCounts.getCalcColumnCount() - 1);
                calcRowCount = (visibleCount - 1) / columnCounts.getCalcColumnCount() + 1;

                hPadding = (width - (mMaxChildWidth * columnCounts.getCalcColumnCount())) / (columnCounts.getCalcColumnCount() + 1);
                vPadding = (height - (mMaxChildHeight * calcRowCount)) / (calcRowCount + 1);
                break;
            }
            if (calcRowCount == 1)
                break;

            columnCounts.setCalcColumnCount(columnCounts.getCalcColumnCount() + 1);
            minHPadding = newHPadding;
        }
        hPadding = Math.max(0, hPadding);
        int childHeight;
        if (!useVerticalSpace) {
            childHeight = height / calcRowCount;
            vPadding = 0;
        } else {
            vPadding = Math.max(0, vPadding);
            childHeight = (height - (calcRowCount + 1) * vPadding) / calcRowCount;
        }
        int childWidth = (width - (columnCounts.getCalcColumnCount() + 1) * hPadding) / columnCounts.getCalcColumnCount();

        // Shrinks the longer side to the shorter one. Freed width is shared among the horizontal
        // gaps: the example's 101 by 100 cells in two columns add (1*2)/3 = 0 to the gap. Freed
        // height is not redistributed and stays at the bottom.
        if (squareCell){
            childHeight = Math.min(childWidth, childHeight);
            if (childHeight != childWidth) {
                hPadding += ((childWidth - childHeight) * columnCounts.getCalcColumnCount()) / (columnCounts.getCalcColumnCount() + 1);
                childWidth = childHeight;
            }
        }

        int visibleChildIndex = 0;
        for (int i=0; i< count; i++){
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int row = visibleChildIndex/columnCounts.getCalcColumnCount();
                int col = visibleChildIndex%columnCounts.getCalcColumnCount();
                int clL = hPadding + col*childWidth + col*hPadding;
                int clT = vPadding + row*childHeight + row*vPadding;

                child.layout(clL, clT, clL+childWidth, clT+childHeight);
                visibleChildIndex++;
            }
        }

    }

    /**
     * Measures twice: first AT_MOST the available size to find the largest child in each
     * direction, then EXACTLY at those maxima so every child reports the same size. The container
     * asks for one cell width per fixed column, or one cell in automatic mode, and one cell
     * height, each limited by the parent's spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mMaxChildWidth = mMaxChildHeight = 0;

        final int childMeasureSpecW = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST);
        final int childMeasureSpecH = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childMeasureSpecW, childMeasureSpecH);

                mMaxChildWidth = Math.max(mMaxChildWidth, child.getMeasuredWidth());
                mMaxChildHeight = Math.max(mMaxChildHeight, child.getMeasuredHeight());
            }
        }

        if(mMaxChildWidth <= 0)
            mMaxChildWidth = 0;
        if(mMaxChildHeight <= 0)
            mMaxChildHeight = 0;

        final int childWidthMeasureSpec= MeasureSpec.makeMeasureSpec(mMaxChildWidth, MeasureSpec.EXACTLY);
        final int childHeightMeasureSpec= MeasureSpec.makeMeasureSpec(mMaxChildHeight, MeasureSpec.EXACTLY);

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }

        int calcColumns = (countColumns > 0) ? countColumns : 1;
        int width = resolveSize(mMaxChildWidth*calcColumns, widthMeasureSpec);
        int height = resolveSize(mMaxChildHeight, heightMeasureSpec);

        // Example: 3 fixed columns of 150 in at most 400 pixels resolve to 400, so the stored cell
        // width becomes 133 and onLayout works from that.
        if (width < mMaxChildWidth*calcColumns){
            mMaxChildWidth = width/calcColumns;
        }
        setMeasuredDimension(width, height);

    }

    public void setCountColumns(int countColumns) {
        this.countColumns = countColumns;
    }

    public void setSquareCell(boolean squareCell) {
        this.squareCell = squareCell;
    }

    public void setUseVerticalSpace(boolean useVerticalSpace) {
        this.useVerticalSpace = useVerticalSpace;
    }

    /**
     * When the given count is above zero both the getter and the setter use it and ignore the
     * searched value; otherwise the searched value, zero until first set, is returned.
     */
    protected class ColumnCounts {
        private final int constColumnCount;
        private int calcColumnCount;

        ColumnCounts(int constColumnCount) {
            this.constColumnCount = constColumnCount;
        }

        public int getCalcColumnCount() {
            if(constColumnCount > 0)
                return constColumnCount;
            return calcColumnCount;
        }

        public void setCalcColumnCount(int calcColumnCount) {
            if(constColumnCount > 0)
                return;
            this.calcColumnCount = calcColumnCount;
        }
    }
}
