/*
 * Holds one auth-check flag, checkSuccess, which is false when omitted from the constructor.
 */
package ru.raltenor.schoolmeals.api.model.response

data class AuthCheckResponseRaw(
    val checkSuccess: Boolean = false,
)
