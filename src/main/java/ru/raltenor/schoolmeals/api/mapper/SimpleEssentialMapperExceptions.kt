/*
 * Open base exception carrying a message, which more specific mapper exceptions can extend.
 */
package ru.raltenor.schoolmeals.api.mapper

open class SimpleEssentialMapperExceptions(message: String) : Exception(message)
