/*
 * After every edit, reports to the optional callback whether the text meets the given condition;
 * the other two callbacks do nothing.
 */
package ru.raltenor.schoolmeals.ui.widgets.creditcard.textwatcher

import android.text.Editable
import android.text.TextWatcher

/**
 * Валидация по условию
 */
open class ValidationTextWatcher(
    private val condition: (Editable) -> Boolean,
    private val callback: ((Boolean) -> Unit)?
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    /**
     * With no callback, the condition is not evaluated at all.
     */
    override fun afterTextChanged(s: Editable) { callback?.invoke(condition(s)) }
}
