/*
 * Sealed settings events, each carrying either text or a rules URL, built on BooleanState.
 */
package ru.raltenor.schoolmeals.viewmodel

import ru.raltenor.schoolmeals.base.event.BooleanState

sealed class SettingsEvent: BooleanState() {
    data class ShowLoyaltySms(val text: String): SettingsEvent()
    data class ShowLoyaltyText(val text: String): SettingsEvent()
    data class ShowLoyaltyRules(val url: String): SettingsEvent()
}
