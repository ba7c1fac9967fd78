/*
 * Holds one auth check outcome; checkSuccess defaults to false when not supplied.
 */
package ru.raltenor.schoolmeals.service.model.c2c

data class AuthCheckResponseRaw(
    val checkSuccess: Boolean = false
)
