/*
 * Carries one nullable responseCode, held as a String, unlike the Int in PaySystemAuthRaw.
 */
package ru.raltenor.schoolmeals.api.model.response

data class PaySystemInitAuthRaw (
	val responseCode: String?,
)
