/*
 * Holds a response code, card number and bad and rest counts; any field may be null.
 */
package ru.raltenor.schoolmeals.service.model.c2c

data class ScretchInitRaw(val responseCode: Int?,
                          val cardNumber: String?,
                          val badCount: Int?,
                          val restCount: Int?);
