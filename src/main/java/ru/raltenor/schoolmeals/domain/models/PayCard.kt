/*
 * Holds amounts, currencies, a rate and a list of Comms for one payment card, with every field
 * nullable.
 */
package ru.raltenor.schoolmeals.domain.models

/**
 * As a data class, equality and copy cover all twelve constructor fields.
 */
data class PayCard(
    val currency: String?,
    val upperCurrency: String?,
    val otb: Double?,
    val otbAfter: Double?,
    val amount: Double?,
    val amountWithTransferFee: Double?,
    val totalAmount: Double?,
    val rate: Double?,
    val comms: List<Comms>?,
    val currencyDeb: String?,
    val amountDeb: Double?,
    val totalAmountDeb: Double?
)
