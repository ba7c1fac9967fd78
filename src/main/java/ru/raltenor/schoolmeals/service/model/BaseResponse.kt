/*
 * Error fields that every API response class inherits.
 */
package ru.raltenor.schoolmeals.service.model

import android.text.TextUtils

open class BaseResponse {

    var errorCode: Int = 0

    var errorDesc: String? = null

    /**
     * Either a non-zero code or a non-empty description counts as a failure.
     */
    fun hasError(): Boolean  {
        return errorCode != 0 || !TextUtils.isEmpty(errorDesc)
    }
}
