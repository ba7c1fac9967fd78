/*
 * A compound field that inflates a label, an AutoCompleteTextView, a hint line and an error line
 * into this LinearLayout, and exposes them through a small setter API. init configures the inner
 * views from a fixed set of android attributes and from the LabeledEditText styleable. The inner
 * views' saved state is wrapped in a Bundle stored under this view's id, so instances that share
 * the same inflated child ids do not overwrite each other. setError shows or hides the error line,
 * and scrolls to and animates the input when it shows an error. hasData and saveDataState report
 * the trimmed text through the data interfaces.
 */
package ru.raltenor.discounts.ui.edittext;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.ui.BumBumAnimation;
import ru.raltenor.discounts.ui.widget.DataStateInterface;
import ru.raltenor.discounts.ui.widget.HasDataInterface;
import ru.raltenor.discounts.ux.base.BaseFragmentUtils;
import ru.raltenor.discounts.ux.base.FontFactory;

/**
 * Поле ввода с меткой, подсказкой и сообщением об ошибке.
 * Будет выглядеть примерно так:
 * <pre>
 * Метка
 * Поле_ввода
 * Подсказка
 * </pre>
 * При необходимости, можно добавить в разметку кнопку.
 * Пример:
 * <pre>{@code
 * <ru.raltenor.discounts.ui.edittext.LabeledEditText 
 *     android:id="@+id/fullname"
 *     android:layout_width="0dp"
 *     android:layout_height="wrap_content"
 *     android:layout_toLeftOf="@+id/btn"
 *     android:singleLine="true"
 *     android:imeOptions="actionSearch" 
 *     app:label="Фамилия"
 *     app:hint="Подсказка" />
 *        
 * <ru.raltenor.discounts.ui.ButtonFlat 
 *     android:id="@+id/btn"
 *     android:layout_width="wrap_content"
 *     android:layout_height="wrap_content"
 *     android:layout_alignParentRight="true"
 *     android:layout_alignParentBottom="true" />
 * </pre>
 */
public class LabeledEditText extends LinearLayout
        implements HasDataInterface, DataStateInterface {
    /**
     * The key for the child state array inside the saved Bundle, and also for the text in
     * saveDataState.
     */
    private static final String SAVE_STATE_KEY = "state";

    private TextView tvLabel;
    private TextView tvHint;
    private TextView tvError;
    private AutoCompleteTextView etEdit;

    public LabeledEditText(Context context) {
        this(context, null);
    }

    public LabeledEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LabeledEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Restores the children from the array saved under this view's id. If nothing, or
        // something other than a Bundle, is stored there, nothing is restored.
        Parcelable state = container.get(getId());
        if (state instanceof Bundle) {
            super.dispatchRestoreInstanceState(((Bundle)state).getSparseParcelableArray(SAVE_STATE_KEY));
        }
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // The children save into a private array instead of the shared container, so their fixed
        // ids cannot clash with another instance. This depends on each instance having its own
        // distinct id.
        SparseArray<Parcelable> savingViewState = new SparseArray<>();
        super.dispatchSaveInstanceState(savingViewState);
        Bundle savingBundle = new Bundle();
        savingBundle.putSparseParcelableArray(SAVE_STATE_KEY, savingViewState);
        container.put(getId(), savingBundle);
    }

    /**
     * Runs from every constructor. With null attrs it returns after the view lookups, so the
     * label, hint and error keep the visibility set in the layout.
     */
    protected void init(AttributeSet attrs) {
        LayoutInflater layoutInflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without attaching and then added, so its root becomes a single
        // child of this LinearLayout.
        View view = layoutInflater.inflate(R.layout.widget_labeled_edit_text, this, false);
        addView(view);

        setGravity(Gravity.CENTER_HORIZONTAL);

        etEdit = (AutoCompleteTextView)findViewById(R.id.et_edit);
        tvLabel = (TextView)findViewById(R.id.tv_label);
        tvError = (TextView)findViewById(R.id.tv_error);
        tvHint = (TextView)findViewById(R.id.tv_hint);

        if (attrs == null) return;

        // Обработка стандартных аттрибутов.
        TypedArray androidStyles = null;
        try {
            // Indices 0 to 3 below follow the order of this array. Each value is applied only when
            // the attribute is present, so the inner field keeps its own defaults otherwise.
            androidStyles = getContext().obtainStyledAttributes(
                    attrs,
                    new int[]{
                            android.R.attr.imeOptions,
                            android.R.attr.inputType,
                            android.R.attr.lines,
                            android.R.attr.completionThreshold},
                    0,
                    0);

            if (androidStyles.hasValue(0)) {
                etEdit.setImeOptions(androidStyles.getInt(0, 0));
            }
            if (androidStyles.hasValue(1)) {
                etEdit.setInputType(androidStyles.getInt(1, 0));
            }
            if (androidStyles.hasValue(2)) {
                etEdit.setLines(androidStyles.getInteger(2, 1));
            }
            if (androidStyles.hasValue(3)) {
                etEdit.setThreshold(androidStyles.getInt(3, 1));
            }
        } finally {
            if (androidStyles != null) {
                androidStyles.recycle();
            }
        }

        TypedArray a = null;
        try {
            // Sizes are read as whole pixels and applied as px, so they are not scaled twice.
            a = getContext().obtainStyledAttributes(attrs, R.styleable.LabeledEditText, 0, 0);

            if (a.hasValue(R.styleable.LabeledEditText_editFontFamily)) {
                etEdit.setTypeface(FontFactory.createTypefaceByFontFamily(
                        getContext(),a.getString(R.styleable.LabeledEditText_editFontFamily)));
            }
            if (a.hasValue(R.styleable.LabeledEditText_editText)) {
                setText(a.getString(R.styleable.LabeledEditText_editText));
            }
            if (a.hasValue(R.styleable.LabeledEditText_editTextColor)) {
                etEdit.setTextColor(a.getColorStateList(R.styleable.LabeledEditText_editTextColor));
            }
            if (a.hasValue(R.styleable.LabeledEditText_editTextSize)) {
                etEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        a.getDimensionPixelSize(R.styleable.LabeledEditText_editTextSize, 0));
            }
            if (a.hasValue(R.styleable.LabeledEditText_editGravity)) {
                etEdit.setGravity(a.getInteger(R.styleable.LabeledEditText_editGravity, Gravity.CENTER));
            }
            if (a.hasValue(R.styleable.LabeledEditText_editHint)) {
                etEdit.setHint(a.getString(R.styleable.LabeledEditText_editHint));
            }
            if (a.hasValue(R.styleable.LabeledEditText_editHintColor)) {
                etEdit.setHintTextColor(a.getColorStateList(R.styleable.LabeledEditText_editHintColor));
            }

            if (a.hasValue(R.styleable.LabeledEditText_labelFontFamily)) {
                tvLabel.setTypeface(FontFactory.createTypefaceByFontFamily(
                        getContext(),a.getString(R.styleable.LabeledEditText_labelFontFamily)));
            }
            // A missing label attribute hides the label, so a field without a label takes no
            // vertical space.
            if (a.hasValue(R.styleable.LabeledEditText_label)) {
                tvLabel.setText(a.getString(R.styleable.LabeledEditText_label));
            }
            else {
                tvLabel.setVisibility(GONE);
            }
            if (a.hasValue(R.styleable.LabeledEditText_labelTextColor)) {
                tvLabel.setTextColor(a.getColorStateList(R.styleable.LabeledEditText_labelTextColor));
            }
            if (a.hasValue(R.styleable.LabeledEditText_labelTextSize)) {
                tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        a.getDimensionPixelSize(R.styleable.LabeledEditText_labelTextSize, 0));
            }

            if (a.hasValue(R.styleable.LabeledEditText_hintFontFamily)) {
                tvHint.setTypeface(FontFactory.createTypefaceByFontFamily(
                        getContext(),a.getString(R.styleable.LabeledEditText_hintFontFamily)));
            }
            // setHint(null) hides the hint line. An empty hint given in XML still shows an empty
            // line, because setHint checks only for null.
            if (a.hasValue(R.styleable.LabeledEditText_hint)) {
                setHint(a.getString(R.styleable.LabeledEditText_hint));
            }
            else {
                setHint(null);
            }
            if (a.hasValue(R.styleable.LabeledEditText_hintTextColor)) {
                tvHint.setTextColor(a.getColorStateList(R.styleable.LabeledEditText_hintTextColor));
            }
            if (a.hasValue(R.styleable.LabeledEditText_hintTextSize)) {
                tvHint.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        a.getDimensionPixelSize(R.styleable.LabeledEditText_hintTextSize, 0));
            }
        }
        finally {
            if (a != null) {
                a.recycle();
            }
        }

        // In the layout editor the error line shows a fixed message; at run time it starts hidden
        // until setError gives it text.
        if (isInEditMode()) {
            tvError.setText("Невозможно выполнить в demo-режиме");
            tvError.setVisibility(VISIBLE);
        } else {
            tvError.setVisibility(GONE);
        }
    }

    public Editable getEditableText() {
        // Returns the inner field's live Editable, so changes made to it change the text on
        // screen.
        return etEdit.getText();
    }

    public String getText() {
        return etEdit.getText().toString();
    }

    /**
     * The bound type requires an adapter that is both a ListAdapter and Filterable, as
     * AutoCompleteTextView.setAdapter does.
     */
    public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
        etEdit.setAdapter(adapter);
    }

    @Override
    public boolean hasData() {
        // Text made only of whitespace counts as no data: "  " gives false.
        return !TextUtils.isEmpty(etEdit.getText().toString().trim());
    }

    @Override
    public Bundle saveDataState() {
        // Puts the trimmed text under SAVE_STATE_KEY. This Bundle is separate from the instance
        // state built in dispatchSaveInstanceState.
        Bundle bundle = new Bundle();
        bundle.putString(SAVE_STATE_KEY, etEdit.getText().toString().trim());
        return bundle;
    }

    public void setError(int errorId, Object... args) {
        // Formats the string resource with args, then takes the same path as setError(String).
        String error = getContext().getString(errorId, args);
        setError(error);
    }

    public void setError(String error) {
        // null or "" clears and hides the error line. Any other text shows it, scrolls to the
        // input and runs a BumBumAnimation on it.
        if (TextUtils.isEmpty(error)) {
            tvError.setText("");
            tvError.setVisibility(View.GONE);
        } else {
            tvError.setText(error);
            tvError.setVisibility(View.VISIBLE);
            BaseFragmentUtils.scrollAndAnimate(etEdit, new BumBumAnimation());
        }
    }

    public void setHint(String hint) {
        // Unlike setLabel, only null hides the hint; an empty string leaves the line visible but
        // blank.
        if (hint != null) {
            tvHint.setText(hint);
            tvHint.setVisibility(VISIBLE);
        }
        else {
            tvHint.setText("");
            tvHint.setVisibility(GONE);
        }
    }

    public void setHint(int resId) {
        // Always shows the hint line, whatever text the resource holds.
        tvHint.setText(resId);
        tvHint.setVisibility(View.VISIBLE);
    }

    public void setLabel(String title) {
        // Both null and an empty string hide the label.
        if (!TextUtils.isEmpty(title)) {
            tvLabel.setText(title);
            tvLabel.setVisibility(View.VISIBLE);
        }
        else {
            tvLabel.setText("");
            tvLabel.setVisibility(View.GONE);
        }
    }

    public void setLabel(int titleResId) {
        // Always shows the label, whatever text the resource holds.
        tvLabel.setText(titleResId);
        tvLabel.setVisibility(View.VISIBLE);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        // Forwards to the inner field, where actions come from the imeOptions read in init.
        etEdit.setOnEditorActionListener(listener);
    }

    public void setText(String text) {
        // Sets only the inner field's text; the label, hint and error lines are left unchanged.
        etEdit.setText(text);
    }

    public void setText(int textResId) {
        etEdit.setText(textResId);
    }

}
