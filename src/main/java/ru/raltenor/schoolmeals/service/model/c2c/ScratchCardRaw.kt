/*
 * Holds a nullable response code, card number and numPas as a BaseResponse.
 */
package ru.raltenor.schoolmeals.service.model.c2c

data class ScratchCardRaw(val responseCode: Int?,
                          val cardNumber: String?,
                          val numPas: Int?) : BaseResponse()
