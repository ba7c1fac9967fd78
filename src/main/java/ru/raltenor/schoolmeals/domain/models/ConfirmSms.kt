package ru.raltenor.schoolmeals.domain.models

import java.util.Date

/**
 * Модель подтверждения по СМС
 * @property dateToSend Дата планируемой отправки
 * @property success Признак успешной отправки
 * @property errorMessage Сообщение об ошибке
 * @property dateSend Дата отправки
 */
data class ConfirmSms(
    val dateToSend: Date?,
    val success: Boolean?,
    val errorMessage: String?,
    val dateSend: Date?
)
