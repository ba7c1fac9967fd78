/*
 * Converts one model type into another; map may return null.
 */
package ru.raltenor.schoolmeals.api.mapper

interface Mapper<R, B> {
    fun map(from: R): B?
}
