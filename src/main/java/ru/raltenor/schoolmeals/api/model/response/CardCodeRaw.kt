/*
 * Pair of bin and length strings, both required and non-null.
 */
package ru.raltenor.schoolmeals.api.model.response

data class CardCodeRaw(
    val bin: String,
    val length: String,
)
