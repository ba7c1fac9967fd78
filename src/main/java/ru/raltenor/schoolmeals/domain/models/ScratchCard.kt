/*
 * Holds a nullable response code, card number and numPas.
 */
package ru.raltenor.schoolmeals.domain.models

data class ScratchCard(
    val responseCode: Int?,
    val cardNumber: String?,
    val numPas: Int?
)
