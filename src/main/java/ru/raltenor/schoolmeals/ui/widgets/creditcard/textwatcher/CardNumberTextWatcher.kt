/*
 * Formats a card number into space-separated groups, four-digit groups for 16 digits by default.
 * It switches layout when the first six digits match a bin in the supplied card codes. Each edit
 * first adjusts the layout through the base setters. The base formatter then rewrites the text,
 * reports validity and fires the completion action.
 */
package ru.raltenor.schoolmeals.ui.widgets.creditcard.textwatcher

import android.text.Editable
import ru.raltenor.schoolmeals.domain.models.CardCodes

class CardNumberTextWatcher(
    private var cardCodes: CardCodes?, // Coded bins of possible formats
    private val validateCallback: ((Boolean) -> Unit)?,
    private val binThresholdAction: ((String) -> Any?)?,
    private val completeAction2: (() -> Unit)?
) : FormattingTextWatcher(19, 16, 5, ' ',
    validateCallback, null) {
    private val binLength = 7
    private val lengthThreshold = 5

    /**
     * Supplies the completion callback that the inherited length check reads, since the base
     * constructor receives null.
     */
    override val completeAction get() = completeAction2

    fun setCardCodes(cardCodes: CardCodes?) { this.cardCodes = cardCodes }

    override fun afterTextChanged(s: Editable) {
        // Seven characters is six digits plus a space in the default layout. Five characters means
        // the text shrank back before that point, so the defaults return. Both run before the base
        // pass, so this same edit is reformatted.
        if (s.length == binLength) {
            val groups = s.toString().replace(" ", "")
            binThresholdAction?.invoke(groups)
            cardCodes?.codes?.find {
                code ->
                code.bin == groups
            }?.let {
                val groupLength: Int = it.length.toInt()
                length = groupLength + 1
                setDigitCount(groupLength)
                // The number is split into two halves: a code length of 16 gives length 17 and
                // group size 9, so eight digits, a space, eight digits.
                setGroupSize((groupLength + 1) / 2 + 1)
            }
        } else if (s.length == lengthThreshold) {
            // default values
            length = 19
            setDigitCount(16)
            setGroupSize(5)
        }
        super.afterTextChanged(s)
    }

    override fun equals(other: Any?): Boolean {
        return if(this !== other) {
            (other is CardNumberTextWatcher) &&
            (this.cardCodes == other.cardCodes) &&
            (this.validateCallback == other.validateCallback) &&
            (this.binThresholdAction == other.binThresholdAction) &&
            (this.completeAction == other.completeAction)
        } else true
    }

    override fun hashCode(): Int {
        // A null cardCodes hashes to 0, and the fields match those compared in equals.
        var result = cardCodes.hashCode()
        result = 31 * result + validateCallback.hashCode()
        result = 31 * result + binThresholdAction.hashCode()
        result = 31 * result + completeAction.hashCode()
        return result
    }

    override fun toString(): String {
        return "CardNumberTextWatcher(cardCodes=" + cardCodes + ", validateCallback=" + validateCallback +
            ", binThresholdAction=" + binThresholdAction + ", completeAction=" + completeAction + ")"
    }
}
