/*
 * Pairs an auth method and its check response with an errorExit flag.
 */
package ru.raltenor.schoolmeals.domain.models

data class SecurityCheck(
    val authMethod: AuthMethod?,
    val checkResponse: AuthCheckResponse?,
    val errorExit:Boolean,
)
