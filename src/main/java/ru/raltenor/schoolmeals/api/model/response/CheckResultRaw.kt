/*
 * One entry of BaseResponse.checkResult; the error, info and warning flags default to false.
 */
package ru.raltenor.schoolmeals.api.model.response

data class CheckResultRaw(
    val priority: Int?,
    val errMsg: String?,
    val badItem: String?,
    val error: Boolean = false,
    val info: Boolean = false,
    val warning: Boolean = false,
)
