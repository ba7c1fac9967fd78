/*
 * Holds nullable payment figures for one card: currency codes, plain and fee-inclusive amounts, a
 * rate and a list of CommsRaw entries.
 */
package ru.raltenor.schoolmeals.api.model.response

data class PayCardRaw(
    val currency: String?,
    val upperCurrency: String?,
    val otb: Double?,
    val otbAfter: Double?,
    val amount: Double?,
    val amountWithTransferFee: Double?,
    val totalAmount: Double?,
    val rate: Double?,
    val comms: List<CommsRaw>?,
    val currencyDeb: String?,
    val amountDeb: Double?,
    val totalAmountDeb: Double?,
)
