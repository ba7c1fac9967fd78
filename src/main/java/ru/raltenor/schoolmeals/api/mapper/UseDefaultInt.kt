/*
 * Property-only annotation carrying an Int default, which is 0 when not given.
 */
package ru.raltenor.schoolmeals.api.mapper

@Target(AnnotationTarget.PROPERTY)
annotation class UseDefaultInt(
    val default: Int = 0,
)
