/*
 * Pairs a debInfo and a credInfo PayCardRaw, either of which may be null.
 */
package ru.raltenor.schoolmeals.api.model.response

data class PayInfoRaw(
		val debInfo: PayCardRaw?,
		val credInfo: PayCardRaw?,
)
