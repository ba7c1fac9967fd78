/*
 * Card details response whose text fields are nullable; defaultPhoto is false when omitted.
 */
package ru.raltenor.schoolmeals.api.model.response

data class CardInfoRaw(
    val cardType: String?,
    val bankName: String?,
    val cardOwn: String?,
    val photo: String?,
    val defaultPhoto: Boolean = false,
) : BaseResponse()
