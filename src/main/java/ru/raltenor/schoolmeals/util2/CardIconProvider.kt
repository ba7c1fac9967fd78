/*
 * Chooses a card's brand icon from its cardType; the nullable return comes straight from
 * AppCompatResources.getDrawable.
 */
package ru.raltenor.schoolmeals.util2

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import ru.raltenor.schoolmeals.R
import ru.raltenor.schoolmeals.domain.models.CardInfo
import ru.raltenor.schoolmeals.domain.models.CardInfoType

object CardIconProvider {
fun getCardIcon(cardInfo: CardInfo, context: Context): Drawable? {
    // MASTERCARD, VISA and MIR each map to their own drawable resource.
    when (cardInfo.cardType) {
        CardInfoType.MASTERCARD -> {
            return AppCompatResources.getDrawable(context, R.drawable.ic_mastercard)
        }
        CardInfoType.VISA -> {
            return AppCompatResources.getDrawable(context, R.drawable.ic_visa)
        }
        CardInfoType.MIR -> {
            return AppCompatResources.getDrawable(context, R.drawable.ic_mir)
        }
        else -> {
            // Any other card type gets the transparent color resource, so nothing visible is
            // drawn.
            return AppCompatResources.getDrawable(context, R.color.transparent)
        }
    }
}
}
