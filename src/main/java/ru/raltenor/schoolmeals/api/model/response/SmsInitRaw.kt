/*
 * Holds nullable response code, phone and start date, the date kept as text.
 */
package ru.raltenor.schoolmeals.api.model.response

data class SmsInitRaw(
        val responseCode: Int?,
        val phone: String?,
        val startDate: String?
)
