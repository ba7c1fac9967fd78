/*
 * Pairs an auth method with its AuthCheckResponseRaw; errorExit stays false unless it is passed.
 */
package ru.raltenor.schoolmeals.service.model.c2c

data class SecurityCheckRaw(val authMethod: String?,
                            val checkResponse: AuthCheckResponseRaw?,
                            val errorExit: Boolean = false)
