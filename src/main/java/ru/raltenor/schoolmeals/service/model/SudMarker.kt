/*
 * Immutable value pairing an id with two boolean flags, with data-class value equality.
 */
package ru.raltenor.schoolmeals.service.model

data class SudMarker(
		val id: Long,
		val hasSud: Boolean,
		val hasEduc: Boolean
)
