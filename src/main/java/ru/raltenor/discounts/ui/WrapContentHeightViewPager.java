/*
 * A ViewPager whose height follows the page currently scrolled into view, while its width stays
 * whatever ViewPager measures. onMeasure first lets ViewPager measure as usual. Then
 * findCurrentPage picks the non-decor child whose left edge is nearest the scroll position, that
 * child is re-measured with the pager's own specs, and measureHeight turns its height into the
 * pager's final height.
 */
package ru.raltenor.discounts.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager, который подстраивает свой размер под содержимое текущей страницы, сохраняя свой размер по ширине.
 */
public class WrapContentHeightViewPager extends ViewPager {

    public WrapContentHeightViewPager(Context context) {
        super(context);
    }

    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Example: with padding 0 and scrollX 1080, children at left 0, 1080 and 2160 give distances
     * 1080, 0 and 1080, so the second child wins. Returns null when there are no children or every
     * child is decor.
     */
    private View findCurrentPage() {
        View result = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (((LayoutParams) child.getLayoutParams()).isDecor) {
                continue;
            }
            int distance = Math.abs(child.getLeft() - getPaddingLeft() - getScrollX());
            if (distance < bestDistance) {
                bestDistance = distance;
                result = child;
            }
        }
        return result;
    }

    /**
     * EXACTLY keeps the given size. Otherwise the page's measured height is used (0 when there is
     * no page) and, under AT_MOST, capped by the spec size: a page of 900 with AT_MOST 600 gives
     * 600.
     */
    private int measureHeight(int measureSpec, View view) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        else {
            if (view != null) {
                result = view.getMeasuredHeight();
            }
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Получаем свой size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Берём дочерний view, соответствующий текущей странице, и считаем его размеры.
        View root = findCurrentPage();
        
        if (root != null) {
            // The page is measured again with the specs passed to the pager, so measureHeight
            // reads the height the page takes under those specs.
            root.measure(widthMeasureSpec, heightMeasureSpec);
        }

        // Высота зависит от режима measureSpec и высоты текущей страницы.
        int currentHeight = measureHeight(heightMeasureSpec, root);
        
        // Only the height is replaced; the width computed by super.onMeasure is kept.
        setMeasuredDimension(getMeasuredWidth(), currentHeight);
    }

}
