/*
 * Wraps the list of saved cards in a single model.
 */
package ru.raltenor.schoolmeals.domain.models

data class SavedCards(
    val cards: List<SavedCard>,
)
