package ru.raltenor.schoolmeals.ui.card2card.fragment.base

import kotlin.reflect.KClass

/**
 * Выдаёт view model для вложенных view (виджетов)
 */
interface ViewModelLocator {
    /**
     * Returns a view model of the requested class VM.
     */
    fun <VM : CustomViewViewModel> get(clazz: KClass<VM>): VM
}
