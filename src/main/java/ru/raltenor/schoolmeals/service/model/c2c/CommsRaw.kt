/*
 * Every field is nullable; comm holds a Double amount next to its currency string and type
 * descriptors.
 */
package ru.raltenor.schoolmeals.service.model.c2c

data class CommsRaw(
    val commType: String?,
    val recId: Int?,
    val docId: Int?,
    val commTypeCls: Int?,
    val commTypeDesc: String?,
    val comm: Double?,
    val currency: String?,
    val commTypeName: String?
)
