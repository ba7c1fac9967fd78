package ru.raltenor.schoolmeals.domain.models

/**
 * Модель кода банковской карты
 * @property bin Первая часть номера карты
 * @property length Длина кода карты
 */
data class CardCode(
    val bin: String,
    val length: String
)
