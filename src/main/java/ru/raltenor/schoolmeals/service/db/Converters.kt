/*
 * Converts string arrays to and from JSON through one Gson instance, and Date to and from epoch
 * milliseconds, passing null through.
 */
package ru.raltenor.schoolmeals.service.db

import com.google.gson.GsonBuilder
import java.util.Date

class Converters {
    private val gson = GsonBuilder().create()

    fun processAnswers(value: Array<String>?): String {
        return gson.toJson(value)
    }

    fun dateToMillis(value: Date?): Long? {
        return value?.time
    }

    fun millisToDate(value: Long?): Date? {
        return if (value == null) null else Date(value)
    }

    /**
     * The JSON null, which is what a null array is written as, reads back as an empty array.
     */
    fun fromJson(jsonValue: String): Array<String> {
        return gson.fromJson(jsonValue, Array<String>::class.java) ?: arrayOf()
    }
}
