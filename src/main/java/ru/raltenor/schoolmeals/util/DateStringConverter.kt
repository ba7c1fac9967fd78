/*
 * Parses a date-time string with the app's date-time format; null input gives null without any
 * parsing.
 */
package ru.raltenor.schoolmeals.util

import java.util.Date
import ru.raltenor.schoolmeals.extension.getDateTimeFormat
import ru.raltenor.schoolmeals.extension.parseDate

fun dateStringConverter(value: String?): Date? = value?.parseDate(getDateTimeFormat())
