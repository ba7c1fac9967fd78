/*
 * Gives a text watcher an expected length and an optional action, with empty defaults for the
 * other two callbacks.
 */
package ru.raltenor.schoolmeals.ui.widgets.creditcard.textwatcher

import android.text.Editable
import android.text.TextWatcher

interface LengthAwareTextWatcher : TextWatcher {
    val length: Int
    val completeAction: (() -> Any?)?

    // Runs the complete action once the text reaches the expected length
    override fun afterTextChanged(s: Editable) {
        // This fires on every afterTextChanged whose text has exactly that length.
        if(s.length == length) { completeAction?.invoke() }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }
}
