/*
 * Property-only annotation carrying a Boolean default, which is false when not given.
 */
package ru.raltenor.schoolmeals.api.mapper

@Target(AnnotationTarget.PROPERTY)
annotation class UseDefaultBoolean(
    val default: Boolean = false,
)
