/*
 * Response subtype holding login fields and a SudMarker list that is empty by default; data-class
 * equality covers these constructor fields.
 */
package ru.raltenor.schoolmeals.service.model

data class User(var login: String? = null,
                var ticket: String? = null,
                var loginChangeRequired: Boolean = false,
                var localPhone: String? = null,
                var sudMarker: List<SudMarker> = listOf()) : BaseResponse()
