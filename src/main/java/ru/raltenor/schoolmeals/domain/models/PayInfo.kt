/*
 * Pairs two PayCard values, debInfo and credInfo, either of which may be null.
 */
package ru.raltenor.schoolmeals.domain.models

data class PayInfo(
    val debInfo: PayCard?,
    val credInfo: PayCard?
)
