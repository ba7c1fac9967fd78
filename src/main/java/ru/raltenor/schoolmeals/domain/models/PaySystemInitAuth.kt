/*
 * Wraps one optional response code, kept as a String rather than the Int used in PaySystemAuth.
 */
package ru.raltenor.schoolmeals.domain.models

data class PaySystemInitAuth (
    val responseCode: String?
)
