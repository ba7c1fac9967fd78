/*
 * Record of comm type, ids, descriptions, value and currency, all nullable with no defaults, so
 * every one must be passed.
 */
package ru.raltenor.schoolmeals.api.model.response

data class CommsRaw(
    val commType: String?,
    val recId: Int?,
    val docId: Int?,
    val commTypeCls: Int?,
    val commTypeDesc: String?,
    val comm: Double?,
    val currency: String?,
    val commTypeName: String?,
)
