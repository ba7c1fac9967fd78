package ru.raltenor.schoolmeals.domain.models

/**
 * Модель информации о клиенте
 * @property ticket Тикет
 * @property UID Идентификатор
 */
data class ClientInfo(
    val ticket: String,
    val UID: String
)
