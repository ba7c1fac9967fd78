package ru.raltenor.schoolmeals.viewmodel

import ru.raltenor.schoolmeals.base.event.BooleanState

sealed class SettingsEvent: BooleanState() {
    data class ShowSmsDialog(val text: String): SettingsEvent()
    data class ShowConfirmDialog(val text: String): SettingsEvent()
    data class ShowRules(val url: String): SettingsEvent()
}
