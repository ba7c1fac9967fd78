/*
 * Exception whose message names the type that has no default value.
 */
package ru.raltenor.schoolmeals.api.mapper

class UnsupportDefaultTypeException(
    type: String,
) : SimpleEssentialMapperExceptions("Can't find default value for $type")
