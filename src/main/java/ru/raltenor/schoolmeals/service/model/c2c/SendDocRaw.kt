/*
 * Bundles a String response code, a security check and a document; checkSuccess is false unless it
 * is passed.
 */
package ru.raltenor.schoolmeals.service.model.c2c

data class SendDocRaw(
        val responseCode: String?,
        val secureCheck: SecurityCheckRaw?,
        val doc: DocRaw?, val checkSuccess: Boolean = false) : BaseResponse()
