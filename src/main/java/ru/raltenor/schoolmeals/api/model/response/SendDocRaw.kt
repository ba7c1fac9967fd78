/*
 * Holds a string response code, nested security check and doc; checkSuccess defaults to false.
 */
package ru.raltenor.schoolmeals.api.model.response

data class SendDocRaw(
        val responseCode: String?,
        val secureCheck: SecurityCheckRaw?,
        val doc: DocRaw?,
        val checkSuccess: Boolean = false
) : BaseResponse()
