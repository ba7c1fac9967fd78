/*
 * Holds a response code, phone and start date, with the date kept as an unparsed String and every
 * field nullable.
 */
package ru.raltenor.schoolmeals.service.model.c2c

data class SmsInitRaw(val responseCode: Int?,
                      val phone: String?,
                      val startDate: String?)
