package ru.raltenor.schoolmeals.domain.models

/**
 * Модель информации о комиссиях
 * @property commType Тип комиссии
 * @property recId Идентификатор записи
 * @property docId Идентификатор документа
 * @property commTypeCls Класс типа комиссии
 * @property commTypeDesc Описание типа комиссии
 * @property comm Значение комиссии
 * @property currency Валюта
 * @property commTypeName Наименование типа комиссии
 */
data class Comms(
    val commType: String?,
    val recId: Int?,
    val docId: Int?,
    val commTypeCls: Int?,
    val commTypeDesc: String?,
    val comm: Double?,
    val currency: String?,
    val commTypeName: String?
)
