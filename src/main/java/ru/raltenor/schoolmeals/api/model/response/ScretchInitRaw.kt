/*
 * Holds nullable response code, card number and the bad and rest counts, without BaseResponse.
 */
package ru.raltenor.schoolmeals.api.model.response

data class ScretchInitRaw(
        val responseCode: Int?,
        val cardNumber: String?,
        val badCount: Int?,
        val restCount: Int?
)
