/*
 * Send dates stay strings, and success is a nullable Boolean separate from the inherited
 * isSuccessful.
 */
package ru.raltenor.schoolmeals.service.model.c2c

data class ConfirmSmsRaw(
    val dateToSend: String?,
    val success: Boolean?,
    val errorMessage: String?,
    val dateSend: String?
) : BaseResponse()
