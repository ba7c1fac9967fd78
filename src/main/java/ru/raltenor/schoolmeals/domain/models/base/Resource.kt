/*
 * Immutable result holder whose companion factories fix the status code and fields: success and
 * loading keep the data, while error drops the data and keeps a message and an error type.
 */
package ru.raltenor.schoolmeals.domain.models.base

/**
 * Результат запроса: status 90 - успех, 91 - загрузка, 92 - ошибка
 */
data class Resource<out T>(val status: Int, val data: T?, val message: String?, val errorType: Int? = null) {
    companion object {
        fun <T> success(data: T?): Resource<T> = Resource(90, data, null)
        fun <T> loading(data: T?): Resource<T> = Resource(91, data, null)
        fun <T> error(message: String?, errorType: Int?): Resource<T> = Resource(92, null, message, errorType)
    }
}
