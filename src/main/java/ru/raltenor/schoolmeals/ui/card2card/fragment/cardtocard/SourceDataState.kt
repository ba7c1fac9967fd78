/*
 * Combined state of saved cards and card codes: loading, loaded with both results, or error text
 * from either source.
 */
package ru.raltenor.schoolmeals.ui.card2card.fragment.cardtocard

import ru.raltenor.schoolmeals.domain.models.CardCodes
import ru.raltenor.schoolmeals.domain.models.SavedCard

sealed class SourceDataState {

    object LoadingState : SourceDataState()

    data class Loaded(
        val cards: List<SavedCard>,
        val cardCodes: CardCodes?
    ) : SourceDataState()

    data class Error(val error: String) : SourceDataState()

}
