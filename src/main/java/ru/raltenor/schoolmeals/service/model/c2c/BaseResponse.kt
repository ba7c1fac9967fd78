/*
 * Common error fields inherited by response classes; a missing or zero errorCode counts as
 * success.
 */
package ru.raltenor.schoolmeals.service.model.c2c

open class BaseResponse {
    val checkResult: List<CheckResultRaw>? = null

    /**
     * 0 - ОК
     */
    val errorCode: Int? = null

    val errorDesc: String? = null

    val isSuccessful: Boolean
        get() = errorCode == null || errorCode == 0
}
