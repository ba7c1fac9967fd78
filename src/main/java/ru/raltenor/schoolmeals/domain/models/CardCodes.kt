package ru.raltenor.schoolmeals.domain.models

/**
 * Модель списка кодов карт
 * @property codes Список кодов карт
 */
data class CardCodes(
    val codes: List<CardCode>
)
