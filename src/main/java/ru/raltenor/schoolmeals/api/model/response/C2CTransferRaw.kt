package ru.raltenor.schoolmeals.api.model.response

/**
 * Параметры перевода между картами.
 */
data class C2CTransferRaw(
    val authMethod: String?,
    val amount: Double?,
    val amountCurr: String?,
    val cardCred: String?,
    val cardDeb: String?,
    val commTarifName: String?,
    val credAccCode: String?,
    val credAccCurr: String?,
    val debCardInfo: CardInfoRaw?,
    val credCardInfo: CardInfoRaw?,
    val payInfo: PayInfoRaw?,
    val debCardYear: Int?,
    val debCardMonth: Int?,
    val payId: Int?,
    val commPrc: Double?,
    val commMinValue: Double?,
    val comm: Double?,
    val debByAcc: Double?,
    val debByAccCurr: String?,
    val loanCommission: Double?,
    val debByAccNoLoan: Double?,
    val credByAcc: Double?,
    val credByAccCurr: String?,
    val debUpperCurr: String?,
    val debCurs: Double?,
    val debRateTime: String?,
    val creditCommSourceAmount: Double?,
    val creditCommPct: Double?,
    val creditComm: Double?,
    val debAccCurr: String?,
    val debAccCode: String?,
    val credCardId: Int?,
    val totalDebAccAmount: Double?,
    val debConvOperation: Boolean = false,
    val cardDebValidThru: String?
)
