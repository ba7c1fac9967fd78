/*
 * Holds one card's integer id and its name.
 */
package ru.raltenor.schoolmeals.service.model.cards

data class Card(
    val id: Int,
    val name: String
)
