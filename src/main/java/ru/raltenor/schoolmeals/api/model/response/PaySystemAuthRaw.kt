/*
 * Extends BaseResponse with auth results; success and need3DS default to false when the
 * constructor omits them.
 */
package ru.raltenor.schoolmeals.api.model.response

data class PaySystemAuthRaw (
	val responseCode: Int?,
	val confirmType: String?,
	val redirectURL: String?,
	val success: Boolean = false,
	val get3DSTicket: String?,
	val need3DS: Boolean = false,
) : BaseResponse()
