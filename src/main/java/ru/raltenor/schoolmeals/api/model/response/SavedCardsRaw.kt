/*
 * Wraps a list of SavedCardRaw entries as a BaseResponse subtype.
 */
package ru.raltenor.schoolmeals.api.model.response

data class SavedCardsRaw(val cards: List<SavedCardRaw>): BaseResponse()
