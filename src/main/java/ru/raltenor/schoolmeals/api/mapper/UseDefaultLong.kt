/*
 * Property-only annotation carrying a Long default, which is 0 when not given.
 */
package ru.raltenor.schoolmeals.api.mapper

@Target(AnnotationTarget.PROPERTY)
annotation class UseDefaultLong(
    val default: Long = 0,
)
