/*
 * Holds one saved card: its id, number, month, year and CardInfoRaw details.
 */
package ru.raltenor.schoolmeals.api.model.response

data class SavedCardRaw(val cardId: Int, val cardNum: String, val month: Int, val year: Int, val cardInfo: CardInfoRaw)
