/*
 * Card input modes the view model emits; SavedCards carries the selected saved card, possibly
 * null.
 */
package ru.raltenor.schoolmeals.ui.card2card.fragment.cardtocard

import ru.raltenor.schoolmeals.domain.models.SavedCard

sealed class CardModeState {

    object NewCardMode : CardModeState()

    object OnlyNewCardMode : CardModeState()

    data class SavedCards(val selectedCard: SavedCard?) : CardModeState()

}
