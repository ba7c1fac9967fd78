/*
 * Shows and hides a filter panel and manages its text field. Showing can also focus the field and
 * attaches a focus listener that is created once and reused. Callers can ask whether the panel is
 * visible or the field holds text, and can clear the field.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import ru.raltenor.discounts.ui.EditTextFocusChangeListener;

public class FilterEditTextController {
    private EditText editText;
    private LinearLayout llFilter;
    private View.OnFocusChangeListener onFocusChangeListenerEditText;
    private Context context;
    public FilterEditTextController(Context context, LinearLayout llFilter, EditText editText) {
        this.llFilter = llFilter;
        this.editText = editText;
        this.context = context;
    }

    private View.OnFocusChangeListener getOnFocusChangeListenerEditText(){
        // Created lazily on the first focus request and cached, so repeated showSearch calls reuse
        // one listener instance.
        if(onFocusChangeListenerEditText==null){
            onFocusChangeListenerEditText = new EditTextFocusChangeListener(context,editText);
        }
        return onFocusChangeListenerEditText;
    }

    /**
     * Видима ли панель фильтра.
     */
    public boolean isVisible(){
        return llFilter.getVisibility()==View.VISIBLE;
    }

    /**
     * Скрывает панель фильтра.
     * @return Возвращает true, если фильтр ранее был видимым.
     */
    public boolean hideSearch(){
        // The boolean return tells a caller whether anything was actually hidden.
        if(llFilter.getVisibility()==View.VISIBLE){
            llFilter.setVisibility(View.GONE);
            return true;
        }else {
            return false;
        }
    }

    /**
     * Показать фильтр и установить фокус на поле текста.
     */
    public void showSearch(){
        showSearch(true);
    }

    public void showSearch(boolean isRequestFocus){
        llFilter.setVisibility(View.VISIBLE);
        if(isRequestFocus){
            // The listener is attached only when focus is requested; showSearch(false) just makes
            // the panel visible.
            editText.setOnFocusChangeListener(getOnFocusChangeListenerEditText());
            editText.requestFocus();
        }
    }

    public boolean hasFilteredText(){
        return editText.getText().length() > 0;
    }

    public void clearEditText(){
        editText.setText("");
    }
}
