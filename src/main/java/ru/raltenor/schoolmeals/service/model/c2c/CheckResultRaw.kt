/*
 * Describes one check result, with error, info and warning flags defaulting to false.
 */
package ru.raltenor.schoolmeals.service.model.c2c

data class CheckResultRaw(
    val priority: Int?,
    val errMsg: String?,
    val badItem: String?,
    val error: Boolean = false,
    val info: Boolean = false,
    val warning: Boolean = false
)
