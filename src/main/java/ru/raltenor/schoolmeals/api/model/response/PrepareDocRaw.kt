/*
 * Extends BaseResponse with authMethod, nullable scretch, SMS and pay-system init payloads, a
 * C2CTransferRaw doc and checkSuccess.
 */
package ru.raltenor.schoolmeals.api.model.response

data class PrepareDocRaw(
    val responseCode: String?,
    val authMethod: String?,
    val scretchInit: ScretchInitRaw?,
    val smsInit: SmsInitRaw?,
    val paySystemAuthInit: PaySystemInitAuthRaw?,
    val doc: C2CTransferRaw?,
    val checkSuccess: Boolean?
) : BaseResponse()
