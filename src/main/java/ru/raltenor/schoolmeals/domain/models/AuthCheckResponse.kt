/*
 * Holds a single Boolean telling whether an authentication check succeeded.
 */
package ru.raltenor.schoolmeals.domain.models

data class AuthCheckResponse(
    val checkSuccess: Boolean
)
