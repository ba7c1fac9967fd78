/*
 * Formats an expiry date as a two-digit month, a separator and a two-digit year, and keeps the
 * month within 12 before the base formatter runs.
 */
package ru.raltenor.schoolmeals.ui.widgets.creditcard.textwatcher

import android.text.Editable

class ExpiryDateTextWatcher(
    separator: Char,
    validationCallback: (Boolean) -> Unit,
    completeAction: (() -> Unit)?
) : FormattingTextWatcher(5, 4, 3, separator,
    validationCallback, completeAction)
{
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable) {
        when(s.length) {
            1 -> {
                val char = s[0]
                // A first digit from 2 to 9 can only be a whole month, so "5" becomes "05".
                if (char.isDigit() and (char!='1') and (char!='0')) s.insert(0, "0")
            }
            2 -> {
                // The digit check keeps parseInt off text that holds the separator; "13" loses its
                // last digit and becomes "1".
                if ("^[0-9]*$".toRegex().matches(s.toString())) {
                    if (Integer.parseInt(s.toString()) > 12) s.replace(s.length - 1, s.length, "")
                }
            }
        }
        super.afterTextChanged(s)
    }
}
