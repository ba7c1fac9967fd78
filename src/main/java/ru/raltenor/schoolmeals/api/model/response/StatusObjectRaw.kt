/*
 * Names a status by required id and name, with errDesc optional and null by default.
 */
package ru.raltenor.schoolmeals.api.model.response

data class StatusObjectRaw(val id: Long, val name: String, val errDesc: String? = null) : BaseResponse()
