package ru.raltenor.schoolmeals.service.model.c2c

/**
 * return card info
 *
 * *API* *to get information about cards photoes and owners*
 */
data class CardInfoRaw(
    val cardType: String?,
    val bankName: String?,
    val cardOwn: String?,
    val photo: String?,
    val defaultPhoto: Boolean = false
) : BaseResponse()
