/*
 * Groups a preparation reply: response code, auth method with its init data, the transfer document
 * and the check results.
 */
package ru.raltenor.schoolmeals.domain.models

data class PrepareDoc(
    val responseCode: String?,
    val authMethod: AuthMethod?,
    val scretchInit: ScretchInit?,
    val smsInit: SmsInit?,
    val paySystemAuthInit: PaySystemInitAuth?,
    val doc: C2CTransfer?,
    val checkSuccess: Boolean?,
    val checkResult: List<CheckResult>?,
)
