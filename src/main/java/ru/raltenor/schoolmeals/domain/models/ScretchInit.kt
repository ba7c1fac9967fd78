/*
 * Nullable reply fields: response code, card number, badCount and restCount.
 */
package ru.raltenor.schoolmeals.domain.models

data class ScretchInit (
    val responseCode:Int?,
    val cardNumber:String?,
    val badCount:Int?,
    val restCount:Int?,
    )
