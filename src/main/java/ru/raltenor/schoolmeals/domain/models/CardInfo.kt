package ru.raltenor.schoolmeals.domain.models

/**
 * Модель информации о карте
 * @property cardType Тип карты
 * @property bankName Название банка
 * @property cardOwn Держатель карты
 * @property photo Фото карты
 * @property defaultPhoto Признак фото по умолчанию
 */
data class CardInfo(
    val cardType: CardInfoType?,
    val bankName: String?,
    val cardOwn: String?,
    val photo: String?,
    val defaultPhoto: Boolean = false
)
