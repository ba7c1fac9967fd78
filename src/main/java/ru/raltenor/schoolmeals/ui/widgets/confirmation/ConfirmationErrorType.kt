/*
 * Maps integer error codes from confirmation results to named kinds, and fromCode returns UNKNOWN
 * for null or any unlisted code.
 */
package ru.raltenor.schoolmeals.ui.widgets.confirmation

enum class ConfirmationErrorType(private val code: Int) {
    SUCCESS(0),
    CAN_REPEAT_INPUT(-1),
    CANT_REPEAT_INPUT(-2),
    UNKNOWN(Int.MIN_VALUE);

    fun getCode() = code;

    companion object {
        fun fromCode(integer: Int?) =
            values().firstOrNull { it.code == integer } ?: UNKNOWN
    }
}
