/*
 * Holds a stored card's id, number, expiry month and year, and type details.
 */
package ru.raltenor.schoolmeals.domain.models

import android.content.Context
import ru.raltenor.schoolmeals.R

data class SavedCard(
    val cardId: Int,
    val cardNum: String,
    val month: Int,
    val year: Int,
    val cardInfo: CardInfo,
)
{
    /**
     * The type name may be null, and takeLast(4) returns the whole number if it has fewer than
     * four characters.
     */
    fun cardName(context:Context): String{
        return context.getString(R.string.card_visible_name,
            cardInfo.cardType?.visibleName,
            cardNum.takeLast(4))
    }
}
