/*
 * Carries a response code, card number and numPas, all nullable, as a BaseResponse.
 */
package ru.raltenor.schoolmeals.api.model.response

data class ScratchCardRaw(
        val responseCode: Int?,
        val cardNumber: String?,
        val numPas: Int?
) : BaseResponse()
