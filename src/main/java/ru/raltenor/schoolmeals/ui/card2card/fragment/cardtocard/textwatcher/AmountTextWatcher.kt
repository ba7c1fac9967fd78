/*
 * Checks that an amount field is not blank, reporting the result through the parent watcher's
 * validation callback, and then keeps at most two characters after the first decimal point.
 */
package ru.raltenor.schoolmeals.ui.card2card.fragment.cardtocard.textwatcher

import android.text.Editable
import ru.raltenor.schoolmeals.ui.widgets.creditcard.textwatcher.ValidationTextWatcher

/**
 * A [android.text.TextWatcher] implementation for amount of money inputs.
 */
class AmountTextWatcher constructor(validationCallback: (Boolean) -> Unit) : ValidationTextWatcher(
    NonBlank, validationCallback
) {

    private object NonBlank : (Editable) -> Boolean {
        override fun invoke(s: Editable) = s.toString().isNotBlank()
    }

    override fun afterTextChanged(s: Editable) {
        super.afterTextChanged(s)

        if (s.contains(".")) {
            val buf = s.subSequence(s.indexOf('.'), s.length).toString()

            // If the first '.' has more than two characters after it, the last character is
            // removed. For example, "12.345" gives buf ".345" of length 4, leaving "12.34". Only
            // one character is dropped per call.
            if (buf.length > 3) s.replace(s.length - 1, s.length, "")
        }
    }
}
