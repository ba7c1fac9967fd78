/*
 * Carries four optional reply fields, each nullable, alongside whatever BaseResponse holds.
 */
package ru.raltenor.schoolmeals.api.model.response

data class ConfirmSmsRaw(
    val dateToSend: String?,
    val success: Boolean?,
    val errorMessage: String?,
    val dateSend: String?
) : BaseResponse()
