/*
 * Base for response models, with shared check results and error fields whose setters are private,
 * so outside code can't assign them.
 */
package ru.raltenor.schoolmeals.api.model.response

open class BaseResponse {
    var checkResult: List<CheckResultRaw>? = null
        private set
    var errorCode: Int? = null
        private set
    var errorDesc: String? = null
        private set

    fun isSuccessful(): Boolean {
        // A null or zero code means success: 0 gives true and 5 gives false.
        return errorCode == null || (errorCode != null && errorCode == 0)
    }
}
