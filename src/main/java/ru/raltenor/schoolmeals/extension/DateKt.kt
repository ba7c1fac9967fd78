/*
 * Date helpers for formatting, parsing, day boundaries and day comparisons. Formatting reuses
 * SimpleDateFormat objects created once with the default locale, and getDateFormat and
 * getDateTimeFormat return those same objects for use with parseDate. Boundary and comparison code
 * works through Calendar in the default time zone.
 */
package ru.raltenor.schoolmeals.extension

import android.text.format.DateFormat
import android.text.format.DateUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

private val FORMAT_D_MMMM_YYYY = SimpleDateFormat("d MMMM yyyy", Locale.getDefault())

private val FORMAT_DD_MM_YYYY = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())

private val FORMAT_YYYY_MM_DD = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

private val FORMAT_DAY_OF_WEEK = SimpleDateFormat("EEEE", Locale.getDefault())

private val FORMAT_TIME = SimpleDateFormat("HH:mm", Locale.getDefault())

private val FORMAT_TIME_WITH_SECONDS = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

private val FORMAT_ISO_DATE_TIME = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())

/**
 * Returns a new Date at local midnight of the same day; the receiver itself is not changed.
 */
fun Date.dropTime(): Date {
  val cal = Calendar.getInstance()
  cal.time = this
  cal[Calendar.HOUR_OF_DAY] = 0
  cal[Calendar.MINUTE] = 0
  cal[Calendar.SECOND] = 0
  cal[Calendar.MILLISECOND] = 0
  return Date(cal.timeInMillis)
}

/**
 * Formats with the Android DateFormat pattern and parses the digits, so a day shown as "05" gives
 * 5; the pattern must produce only digits or toInt throws.
 */
private fun Date.formatToInt(sequence: CharSequence) = DateFormat.format(sequence, this).toString().toInt()

fun Date.formatAsDDMMYYYY(): String = FORMAT_DD_MM_YYYY.format(this)

fun Date.formatAsDMMMMYYYY(): String = FORMAT_D_MMMM_YYYY.format(this)

fun Date.formatAsYYYYMMDD() : String = FORMAT_YYYY_MM_DD.format(this)

fun Date.getDayInt(): Int = formatToInt("dd")

fun Date.getDayString(): String = FORMAT_DAY_OF_WEEK.format(this)

fun getDateFormat(): SimpleDateFormat = FORMAT_YYYY_MM_DD

fun getDateTimeFormat() : SimpleDateFormat = FORMAT_ISO_DATE_TIME

/**
 * Subtracts one to match Calendar's zero-based months: March formats as "03" and returns 2.
 */
fun Date.getMonthInt(): Int = formatToInt("MM") - 1

fun Date.getTimeString(): String = FORMAT_TIME.format(this)

fun Date.getTimeWithSecondsString(): String = FORMAT_TIME_WITH_SECONDS.format(this)

fun Date.getYearInt(): Int = formatToInt("yyyy")

/**
 * Either argument null gives false; otherwise compares year and day of year in the default time
 * zone.
 */
fun isSameDay(date: Date?, date1: Date?): Boolean {
  var result = false
  if (date1 != null && date != null) {
    val cal1 = Calendar.getInstance()
    val cal2 = Calendar.getInstance()
    cal1.time = date1
    cal2.time = date
    result = cal1[Calendar.YEAR] == cal2[Calendar.YEAR] && cal1[Calendar.DAY_OF_YEAR] == cal2[Calendar.DAY_OF_YEAR]
  }
  return result
}

fun Date.isToday() = DateUtils.isToday(time)

fun Date.isYesterday() = isYesterday(Date(System.currentTimeMillis()))
/**
 * Steps the reference date back one day with Calendar.add, which rolls across years, so the first
 * day of a year is checked against the last day of the previous year.
 */
fun Date.isYesterday(date: Date): Boolean {
  val c1 = Calendar.getInstance()
  c1.time = date
  c1.add(Calendar.DAY_OF_YEAR, -1)
  val c2 = Calendar.getInstance()
  c2.time = this
  return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&  c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)
}

/**
 * Returns null after logging on ParseException; parse reads from the start of the string and does
 * not require the whole string to be consumed.
 */
fun String.parseDate(format: SimpleDateFormat): Date? =
    try {
      format.parse(this)
    } catch (e: ParseException) {
      logError(e)
      null
    }

/**
 * Returns 23:59:59.999 of the same local day, the last millisecond before the next startOfDay.
 */
fun Date.endOfDay() : Date {
  val cal = Calendar.getInstance(Locale.getDefault())
  cal.time = this
  cal[Calendar.HOUR_OF_DAY] = 23
  cal[Calendar.MINUTE] = 59
  cal[Calendar.SECOND] = 59
  cal[Calendar.MILLISECOND] = 999
  return Date(cal.getTimeInMillis())
}

fun Date.startOfDay() : Date {
  val cal = Calendar.getInstance(Locale.getDefault())
  cal.time = this
  cal[Calendar.HOUR_OF_DAY] = 0
  cal[Calendar.MINUTE] = 0
  cal[Calendar.SECOND] = 0
  cal[Calendar.MILLISECOND] = 0
  return Date(cal.getTimeInMillis())
}
