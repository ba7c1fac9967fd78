/*
 * Property-only annotation carrying a String default, which is empty when not given.
 */
package ru.raltenor.schoolmeals.api.mapper

@Target(AnnotationTarget.PROPERTY)
annotation class UseDefaultString(
    val default: String = "",
)
