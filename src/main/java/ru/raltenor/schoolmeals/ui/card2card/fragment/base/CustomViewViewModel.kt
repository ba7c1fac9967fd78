/*
 * View model of a widget; viewModelScope re-exposes the lifecycle library's scope, which is
 * cancelled when this model is cleared, for example by BaseCard2CardViewModel's store.
 */
package ru.raltenor.schoolmeals.ui.card2card.fragment.base

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import androidx.lifecycle.viewModelScope as lifecycleScope

/**
 * View model виджета (custom view)
 */
open class CustomViewViewModel : ViewModel() {
    val viewModelScope: CoroutineScope get() = lifecycleScope
}
