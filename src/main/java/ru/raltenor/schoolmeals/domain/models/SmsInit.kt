/*
 * Holds the values returned when an SMS step starts: response code, phone number and start date.
 */
package ru.raltenor.schoolmeals.domain.models

data class SmsInit(
    val responseCode: Int?,
    val phone: String?,
    val startDate: String?
)
