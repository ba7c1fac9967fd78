/*
 * Pairs two PayCardRaw records, debInfo and credInfo, and either may be null.
 */
package ru.raltenor.schoolmeals.service.model.c2c

data class PayInfoRaw (
	val debInfo: PayCardRaw?,
	val credInfo: PayCardRaw?
)
