/*
 * Pairs an auth method with a nested check response; errorExit defaults to false.
 */
package ru.raltenor.schoolmeals.api.model.response

data class SecurityCheckRaw(
        val authMethod: String?,
        val checkResponse: AuthCheckResponseRaw?,
        val errorExit: Boolean = false
)
