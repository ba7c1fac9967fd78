package ru.raltenor.schoolmeals.ui.widgets.creditcard.textwatcher

/**
 * Валидация по длине текста
 */
open class LengthValidationTextWatcher(
    length: Int,
    callback: ((Boolean) -> Unit)?
) : ValidationTextWatcher({ s ->
    s.length == length
}, callback)
