package ru.raltenor.schoolmeals.service.model

import java.util.Date

/**
 * Groups history entities under one date together with a balance figure.
 */
class EducHistoryListItemModel
{
    var date: Date? = null
    var balance: Double = 0.0
    var entityList: List<EducHistoryEntity>? = null
}
