/*
 * Adds nullable reply fields to BaseResponse; success and need3DS default to false when omitted.
 */
package ru.raltenor.schoolmeals.service.model.c2c

data class PaySystemAuthRaw (
	val responseCode: Int?,
	val confirmType: String?,
	val redirectURL: String?,
	val success: Boolean = false,
	val get3DSTicket: String?,
	val need3DS: Boolean = false
) : BaseResponse()
