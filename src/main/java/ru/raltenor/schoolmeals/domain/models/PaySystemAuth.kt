/*
 * Holds an authorization result where success and need3DS are non-null Booleans and the other
 * fields may be null.
 */
package ru.raltenor.schoolmeals.domain.models

data class PaySystemAuth(
    val responseCode: Int?,
    val confirmType: String?,
    val redirectURL: String?,
    val success: Boolean,
    val get3DSTicket: String?,
    val need3DS: Boolean
)
