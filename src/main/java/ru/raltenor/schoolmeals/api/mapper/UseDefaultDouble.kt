/*
 * Property-only annotation carrying a Double default, which is 0.0 when not given.
 */
package ru.raltenor.schoolmeals.api.mapper

@Target(AnnotationTarget.PROPERTY)
annotation class UseDefaultDouble(
    val default: Double = 0.0,
)
