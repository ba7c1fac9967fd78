/*
 * Result of deleting a saved card: in progress, success with the removed card, or error text.
 */
package ru.raltenor.schoolmeals.ui.card2card.fragment.cardtocard

import ru.raltenor.schoolmeals.domain.models.SavedCard

sealed class CardToCardState {

    object DeletingState : CardToCardState()

    data class Success(val deletedCard: SavedCard) : CardToCardState()

    data class Error(val error: String) : CardToCardState()
}
