/*
 * The result of sending a document; checkSuccess defaults to false when it is omitted.
 */
package ru.raltenor.schoolmeals.domain.models

data class SendDoc(
    val responseCode: String?,
    val secureCheck:SecurityCheck?,
    val doc: Doc?,
    val checkSuccess:Boolean=false,
    val checkResult: List<CheckResult>?,
)
