/*
 * Lays out visible children in a grid of numColumns columns, where each cell in a row takes the
 * row's tallest height. onMeasure takes the visible cells that are not row delimiters and measures
 * them at column width. It stores each row's tallest height in rowMaxHeight, then remeasures every
 * cell to that exact height. onLayout reads rowMaxHeight, so it relies on a measure pass having
 * run first. When rowDelimiterLayoutResourceId is set, onSizeChanged inserts inflated delimiter
 * children tagged DELIMITER_TAG before each new row, and onLayout breaks rows at those children
 * instead of counting columns.
 */
package ru.raltenor.discounts.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.utils.Logger;

/**
 * Сетка с фиксированным количеством колонок и одинаковой высотой ячеек в строке.
 * Между строками может вставляться разделитель из {@link #rowDelimiterLayoutResourceId}.
 */
public class FixedGridLayout extends ViewGroup {
    /**
     * Marks delimiter views added by onSizeChanged; onMeasure leaves them out of the cell list and
     * onLayout starts a new row at each one.
     */
    private final String DELIMITER_TAG = "DELIMITER";
    /**
     * View id looked up inside the cell just before a row delimiter; onLayout hides the view it
     * finds.
     */
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    protected Integer innerGridDelimiterResourceId;
    protected LinearLayout currentRow = null;
    /**
     * Layout inflated for each row delimiter; null makes onLayout break rows every numColumns
     * children instead.
     */
    protected Integer rowDelimiterLayoutResourceId = null;
    /**
     * Cell gap in pixels: subtracted from each cell width, placed between columns and added above
     * and below each row.
     */
    protected int padding = 0;
    /**
     * Values of zero or below are raised to 1 at the start of onMeasure and onLayout.
     */
    private int numColumns = 2;
    /**
     * When true, the cells of an incomplete last row share the full width instead of using the
     * column width.
     */
    private boolean lastRowHorizontalSpacing = false;
    /**
     * Tallest measured cell height of each row, in row order; cleared and refilled by onMeasure,
     * read by onLayout.
     */
    private List<Integer> rowMaxHeight = new ArrayList<>();

    @SuppressWarnings("UnusedDeclaration")
    public FixedGridLayout(Context context) {
        // Reads no attributes, so the defaults stay: two columns, no cell gap and no delimiter.
        super(context);
    }

    @SuppressWarnings("UnusedDeclaration")
    public FixedGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    @SuppressWarnings({"UnusedDeclaration", "unused"})
    public FixedGridLayout(Context context, Integer rowDelimiterLayoutResourceId) {
        super(context);
        this.rowDelimiterLayoutResourceId = rowDelimiterLayoutResourceId;
    }

    @SuppressWarnings({"unused", "RedundantSuppression"})
    protected void addViewToBaseLayout(View child) {
        super.addView(child);
    }

    public Integer getInnerGridDelimiterResourceId() {
        return innerGridDelimiterResourceId;
    }

    public int getNumColumns() {
        return numColumns;
    }

    @SuppressWarnings({"unused", "RedundantSuppression"})
    public int getPadding() {
        return padding;
    }

    /**
     * Each attribute overwrites its field only when present in XML, so unset attributes keep their
     * defaults.
     */
    protected void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = null;
            try {
                a = getContext().obtainStyledAttributes(attrs, R.styleable
                        .FixedGridLayout, 0, 0);
                if (a.hasValue(R.styleable.FixedGridLayout_numColumns)) {
                    numColumns = a.getInt(R.styleable.FixedGridLayout_numColumns, -1);
                }
                if (a.hasValue(R.styleable.FixedGridLayout_cellPadding)) {
                    padding = a.getDimensionPixelSize(R.styleable.FixedGridLayout_cellPadding, 0);
                }
                if (a.hasValue(R.styleable.FixedGridLayout_rowDelimiterResourceId)) {
                    rowDelimiterLayoutResourceId = a.getResourceId(R.styleable
                            .FixedGridLayout_rowDelimiterResourceId, 0);
                }
                if (a.hasValue(R.styleable.FixedGridLayout_lastRowHorizontalSpacing)) {
                    lastRowHorizontalSpacing = a.getBoolean(R.styleable
                            .FixedGridLayout_lastRowHorizontalSpacing, false);
                }
            } catch (Exception e) {
                // A failure while reading is logged; fields assigned before it keep their new
                // values and the rest keep their defaults.
                Logger.e(e);
            } finally {
                if (a != null) {
                    a.recycle();
                }
            }
        }
    }

    public boolean isLastRowHorizontalSpacing() {
        return lastRowHorizontalSpacing;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("RedundantSuppression")
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (numColumns <= 0) {
            numColumns = 1;
        }
        final int count = getChildCount();
        if (count > 0) {
            // cellPadding is the inset on a child's left and top. It drops to 0 for a delimiter so
            // that it starts at the row edge, and returns to padding after it.
            int cellPadding = padding;
            int w_row = 0;
            int h = 0;
            for (int i = 0, row = 0, column = 0; i < count; i++) {
                final View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                final int hChild = child.getMeasuredHeight();
                final int wChild = child.getMeasuredWidth();
                if (row < rowMaxHeight.size()) {
                    h = rowMaxHeight.get(row);
                }
                // The left edge assumes every cell has this child's width: with width 100 and
                // padding 8, column 1 starts at 108 and column 2 at 216.
                int w = wChild * column + padding * column;
                if (rowDelimiterLayoutResourceId == null) {
                    //проверка на абзац (каждый n* число ячеек)
                    if (column == numColumns) {
                        w_row += padding + h;
                        row++;
                        column = 0;
                        if (row < rowMaxHeight.size()) {
                            h = rowMaxHeight.get(row);
                        }

                        w = 0;
                    }
                } else {
                    //проверка на абзац (см. разделитель)
                    final Object tag = child.getTag();
                    // A delimiter closes the current row: w_row moves past that row, and the
                    // delimiter is placed with its own measured height and no inset.
                    if (DELIMITER_TAG.equals(tag)) {
                        w_row += h + padding;
                        row++;
                        h = hChild;
                        cellPadding = 0;

                        w = 0;
                    }
                }
                // Left and top are inset by cellPadding, but right and bottom are not. The bottom
                // at w_row + h stretches the child to the row height.
                child.layout(w + cellPadding, w_row + cellPadding, w + wChild, w_row + h);
                //разделитель на всю строку, если данный ресурс есть
                final Object tag = child.getTag();
                // After a delimiter, w_row moves past its height and the inset is restored. Column
                // is set to -1 so the increment below makes the next cell column 0.
                if (DELIMITER_TAG.equals(tag)) {
                    w_row += hChild;
                    cellPadding = padding;
                    column = -1;
                    //скрытие внутреннего разделителя у ячейки перед разделителем строк
                    final Integer innerGridDelimiterResourceId = getInnerGridDelimiterResourceId();
                    // The cell before the delimiter is at i - 1; it is handled only when an inner
                    // delimiter id is set and that index is above 0.
                    if ((innerGridDelimiterResourceId != null) && (i - 1 > 0)) {
                        final View view = getChildAt(i - 1).findViewById(innerGridDelimiterResourceId);
                        if (view != null) {
                            view.setVisibility(GONE);
                        }
                    }
                }
                column++;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (numColumns <= 0) {
            numColumns = 1;
        }
        final int count = getChildCount();
        if (count > 0) {
            int totalHeight = 0;
            int row = 0;
            int column = 0;
            rowMaxHeight.clear();

            //список ячеек
            final List<View> list = new ArrayList<>();
            {
                //список видимых ячеек
                for (int i = 0; i < count; i++) {
                    final View child = getChildAt(i);
                    if (child.getVisibility() != GONE) {
                        final Object tag = child.getTag();
                        // Delimiters are left out here; their height is added below from a freshly
                        // inflated copy.
                        if (!DELIMITER_TAG.equals(tag)) {
                            list.add(child);
                        }
                    }
                }
            }
            final int listSize = list.size();
            // Number of full rows: 5 cells in 2 columns give 2, which leaves row 2 with one cell.
            final int maxItemsInRows = (int) Math.floor((float) listSize / numColumns);

            //расчет высоты
            int maxHeightCell = 0;
            for (int i = 0; i < listSize; i++) {
                final View child = list.get(i);
                // This first pass measures each cell's natural height. Column width is width /
                // numColumns - padding, e.g. 600 / 2 - 8 = 292. With lastRowHorizontalSpacing,
                // cells on row maxItemsInRows share the width: 5 cells in 2 columns give 600 / (5
                // - 4) - 8 = 592 for the last cell. When the cell count is a multiple of
                // numColumns, no cell reaches that row, so the divisor is never zero.
                final int childWidthSpec = (lastRowHorizontalSpacing && (maxItemsInRows == row) && (maxItemsInRows != 0)) ?
                        MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) / (listSize - (numColumns * maxItemsInRows)) - padding,
                                MeasureSpec.EXACTLY)
                        :
                        MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) / numColumns - padding,
                                MeasureSpec.EXACTLY);
                final int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                child.measure(childWidthSpec, childHeightSpec);
                if (maxHeightCell < child.getMeasuredHeight()) {
                    maxHeightCell = child.getMeasuredHeight();
                }

                // A row closes at its last column or at the final cell. Its height plus padding
                // above and below goes into totalHeight, and its maximum goes into rowMaxHeight.
                if (column == numColumns - 1 || i == listSize - 1) {
                    totalHeight += maxHeightCell + (padding * 2);
                    rowMaxHeight.add(maxHeightCell);
                    maxHeightCell = 0;
                    row++;
                    column = -1;

                }
                column++;
            }

            // если есть разделитель, то узнаем его размер и увеличиваем общий размер поля
            if (rowDelimiterLayoutResourceId != null && listSize > numColumns) {
                final View view = LinearLayout.inflate(getContext(), rowDelimiterLayoutResourceId, null);
                view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                //поправка на отсутствие строки после последней
                int maxHRows = (int) Math.floor((float) (listSize - 1) / numColumns);
                if (maxHRows < 0) {
                    maxHRows = 0;
                }
                totalHeight += view.getMeasuredHeight() * maxHRows;
            }

            // Width is the spec size whatever its mode; height is the sum of rows and delimiters.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), totalHeight);

            //установка всем ячейкам на разных строках одна высота
            for (int i = 0, indexCellLeft = 0; i < listSize; i++) {
                final View child = list.get(i);
                // indexCellLeft is this cell's row. It advances by the same column rule as the
                // first pass, so it lines up with the entries of rowMaxHeight.
                int height = rowMaxHeight.get(indexCellLeft);

                // This test does not compare maxItemsInRows with 0. With fewer cells than columns,
                // e.g. 1 cell in 2 columns, row 0 counts as the last row and the cell gets width /
                // 1 - padding.
                int childWidthSpec = (lastRowHorizontalSpacing && (maxItemsInRows == indexCellLeft)) ?
                        MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) / (listSize - (numColumns * maxItemsInRows)) - padding,
                                MeasureSpec.EXACTLY)
                        :
                        MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) / numColumns - padding,
                                MeasureSpec.EXACTLY);

                // Remeasuring at the exact row height makes every cell in a row equally tall.
                child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

                child.requestLayout();
                // LinearLayout cells get new centered LinearLayout.LayoutParams sized from their
                // current laid-out width and height.
                if (child instanceof LinearLayout) {
                    final LayoutParams layoutParams = new LinearLayout.LayoutParams(child.getWidth(), child.getHeight());
                    ((LinearLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER;
                    child.setLayoutParams(layoutParams);
                }

                if (column == numColumns - 1 || i == listSize - 1) {
                    indexCellLeft++;
                    column = -1;
                }
                column++;
            }

            // clear
            list.clear();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Перестраивает layout с заданием ширины
     *
     * @param w    Current width of this view.
     * @param h    Current height of this view.
     * @param oldw Old width of this view.
     * @param oldh Old height of this view.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Runs only for a positive width, and rebuilds delimiters only when a delimiter layout is
        // set; super is likewise called only when w > 0.
        if (w > 0) {
            if (rowDelimiterLayoutResourceId != null) {
                View view;
                //удаление всех ранее добавленных разделителей
                while ((view = findViewWithTag(DELIMITER_TAG)) != null) {
                    removeView(view);
                }

                //установка на всех разделителях ширину
                final int widthSpecView = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(w), MeasureSpec.EXACTLY);
                final int childCount = getChildCount();
                final Map<Integer, View> map = new TreeMap<>();
                // c counts the visible cells in the current row, and m the delimiters already
                // planned. Before each visible cell that starts a new row, a delimiter is planned
                // at i + m, the index it will have after the earlier insertions. With 5 visible
                // cells in 2 columns, delimiters land at 2 and 4 + 1 = 5.
                for (int i = 0, c = 0, m = 0; i < childCount; i++) {
                    if (getChildAt(i).getVisibility() != GONE) {
                        if ((c > 0) && (c % numColumns == 0)) {
                            view = LinearLayout.inflate(getContext(), rowDelimiterLayoutResourceId, null);
                            view.measure(widthSpecView, MeasureSpec.UNSPECIFIED);
                            view.setTag(DELIMITER_TAG);
                            map.put(i + m, view);
                            m++;
                            c = 0;
                        }
                        c++;
                    }
                }
                // TreeMap returns keys in ascending order, so each insertion shifts only the
                // children after it and the later keys stay correct.
                for (Integer index : map.keySet()) {
                    //добавление разделителя по вычисленному индексу
                    addView(map.get(index), index);
                }
                map.clear();
                requestLayout();
                postInvalidate();
            }
            super.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @SuppressWarnings("unused")
    public void setInnerGridDelimiterResourceId(Integer innerGridDelimiterResourceId) {
        this.innerGridDelimiterResourceId = innerGridDelimiterResourceId;
    }

    public void setLastRowHorizontalSpacing(boolean lastRowHorizontalSpacing) {
        this.lastRowHorizontalSpacing = lastRowHorizontalSpacing;
    }

    /**
     * Setting the number of columns in the layout
     *
     * @param numColumns The users desired column count
     */
    public void setNumColumns(int numColumns) {
        // Not validated and triggers no relayout; values of zero or below become 1 when measured.
        this.numColumns = numColumns;
    }

    /**
     * Setting the padding between each cell
     *
     * @param cellPadding Optional padding you wish to add around each cell. This will be added to
     *                    every cell in the view.
     */
    @SuppressWarnings("SameParameterValue")
    public void setPadding(int cellPadding) {
        // Stores only the cell gap: this single-argument overload leaves the view's own padding
        // unchanged and triggers no relayout.
        this.padding = cellPadding;
    }
}
