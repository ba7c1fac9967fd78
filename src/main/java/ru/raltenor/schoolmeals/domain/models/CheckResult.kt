package ru.raltenor.schoolmeals.domain.models

/**
 * Модель результата проверки
 * @property priority Приоритет
 * @property errMsg Сообщение об ошибке
 * @property badItem Не прошедший проверку элемент
 * @property error Признак ошибки
 * @property info Признак информационного сообщения
 * @property warning Признак предупреждения
 */
data class CheckResult(
    val priority: Int?,
    val errMsg: String?,
    val badItem: String?,
    val error: Boolean,
    val info: Boolean,
    val warning: Boolean
)
