/*
 * Pairs a required id and name with an optional errDesc that is null unless it is given.
 */
package ru.raltenor.schoolmeals.service.model.c2c

data class StatusObjectRaw(val id: Long, val name: String, val errDesc: String? = null):BaseResponse()
