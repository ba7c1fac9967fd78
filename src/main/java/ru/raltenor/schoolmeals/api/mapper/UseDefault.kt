/*
 * Marker annotation for properties only, with no value, unlike the typed UseDefault variants.
 */
package ru.raltenor.schoolmeals.api.mapper

@Target(AnnotationTarget.PROPERTY)
annotation class UseDefault()
