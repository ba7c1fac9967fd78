package ru.raltenor.schoolmeals.ui.card2card.fragment.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import kotlin.reflect.KClass

/**
 * View model экрана; она же хранит view model его виджетов и очищает их вместе с собой
 */
open class BaseCard2CardViewModel : ViewModel(), ViewModelLocator {

    private val store = ViewModelStore()

    override fun <VM : CustomViewViewModel> get(clazz: KClass<VM>): VM =
        ViewModelProvider(store, ViewModelProvider.NewInstanceFactory()).get(clazz.java)

    override fun onCleared() = store.clear()
}
