/*
 * Rewrites edited text into digit groups joined by a separator, then runs the length validation
 * and completion check of its two supertypes. Each edit is first tested against the expected
 * layout. Only text that fails is rebuilt from its first digitCount digits. The setters let
 * subclasses change the layout between edits.
 */
package ru.raltenor.schoolmeals.ui.widgets.creditcard.textwatcher

import android.text.Editable

/**
 * Форматирование текста по длине групп и разделитель
 */
open class FormattingTextWatcher(
    override var length: Int,
    private var digitCount: Int,
    private var groupSize: Int, // количество знаков вместе с разделителем
    private var separator: Char,
    validationCallback: ((Boolean) -> Unit)?,
    override val completeAction: (() -> Unit)? = null
) : LengthValidationTextWatcher(length, validationCallback), LengthAwareTextWatcher {
    /**
     * groupSize counts the separator, while formatDigits counts digits alone; the card default of
     * 5 gives four digits per group.
     */
    private val itemGroupSize get() = groupSize - 1

    fun setGroupSize(groupSize: Int) { this.groupSize = groupSize }
    fun setDigitCount(digitCount: Int) { this.digitCount = digitCount }

    private fun formatDigits(digits: CharArray, groupSize: Int, separator: Char) : String {
        val formattedText = StringBuilder()
        for (i in digits.indices) {
            if (digits[i]!='\u0000') {
                formattedText.append(digits[i])
                // The index counts digits, so 16 digits in groups of 4 give "1234 5678 1234 5678".
                // No separator follows the last slot, but four digits out of 16 end as "1234 ".
                if (i > 0 && i < digits.size - 1 && (i + 1) % groupSize == 0) {
                    formattedText.append(separator)
                }
            }
        }
        return formattedText.toString()
    }

    private fun extractDigits(editable: Editable, count: Int): CharArray {
        // Slots past the digits found stay NUL, which formatDigits skips; non-digit characters are
        // dropped.
        val digits = CharArray(count)
        var j = 0
        var i = 0
        while (i < editable.length && j < count) {
            val c = editable[i]
            if (Character.isDigit(c)) {
                digits[j] = c
                ++j
            }
            ++i
        }
        return digits
    }

    private fun isFormatted(editable: Editable, expectedLength: Int, groupSize: Int, separator: Char) : Boolean{
        var formatted = editable.length <= expectedLength
        for(i in 0 until editable.length) {
            // Here the index counts output characters including separators, so with groups of 5
            // the separator belongs at 4, 9 and 14.
            formatted = formatted and if(i > 0 &&(i + 1) % groupSize == 0) {
                separator == editable[i]
            } else { Character.isDigit(editable[i]) }
        }
        return formatted
    }

    override fun afterTextChanged(s: Editable) {
        if (!isFormatted(s, length, groupSize, separator)) {
            s.replace(
                0,
                s.length,
                formatDigits(
                    extractDigits(s, digitCount),
                    itemGroupSize,
                    separator
                )
            )
        }
        // Validation compares against the length passed to the constructor, while the completion
        // check reads the current length property.
        super<LengthValidationTextWatcher>.afterTextChanged(s)
        super<LengthAwareTextWatcher>.afterTextChanged(s)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        super<LengthValidationTextWatcher>.beforeTextChanged(s, start, count, after)
        super<LengthAwareTextWatcher>.beforeTextChanged(s, start, count, after)
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        super<LengthValidationTextWatcher>.onTextChanged(s, start, before, count)
        super<LengthAwareTextWatcher>.onTextChanged(s, start, before, count)
    }
}
