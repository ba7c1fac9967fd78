/*
 * Pairs a bin string with a length string; neither may be null.
 */
package ru.raltenor.schoolmeals.service.model.c2c

data class CardCodeRaw(
    val bin: String,
    val length: String
)
