/*
 * Shows the soft keyboard for the given EditText whenever the listened view gains focus; losing
 * focus does nothing.
 */
package ru.raltenor.discounts.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EditTextFocusChangeListener implements View.OnFocusChangeListener {
    private Context context;
    private EditText editText;
    private InputMethodManager service;

    public EditTextFocusChangeListener(Context context, EditText editText) {
        this.context = context;
        this.editText = editText;
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        if (focused){
            // The input method service is looked up on the first focus and reused afterwards.
            if (service == null)
                service = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            service.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }
    }
}
