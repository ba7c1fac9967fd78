/*
 * Carries one nullable responseCode, held as a String, unlike the Int code in PaySystemAuthRaw.
 */
package ru.raltenor.schoolmeals.service.model.c2c

data class PaySystemInitAuthRaw (
	val responseCode: String?
)
