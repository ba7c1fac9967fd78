/*
 * Holds error details as a throwable Exception, so it can be thrown or caught, with optional code,
 * description and a list of CheckResult.
 */
package ru.raltenor.schoolmeals.domain.models

data class ErrorModel (
    val errorCode: Int?,
    val errorDesc: String?,
    val checkResult: List<CheckResult>?
) : Exception(){

}
