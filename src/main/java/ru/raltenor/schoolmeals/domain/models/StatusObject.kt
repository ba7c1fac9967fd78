/*
 * Describes a status by its id and name, with an optional error description.
 */
package ru.raltenor.schoolmeals.domain.models

data class StatusObject(
    val id: Long,
    val name: String,
    val errDesc: String?
)
