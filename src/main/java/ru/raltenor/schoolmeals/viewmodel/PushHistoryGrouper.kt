/*
 * Turns an array of push history entities into list items, one per distinct date value, in the
 * order each date first appears (empty input gives an empty list). The shared instance serves as
 * the mapping function for cached query results.
 */
package ru.raltenor.schoolmeals.viewmodel

import androidx.arch.core.util.Function
import ru.raltenor.schoolmeals.service.model.PushHistoryEntity
import ru.raltenor.schoolmeals.service.model.PushHistoryListItemModel

// Groups push history entries by their date into list items
class PushHistoryGrouper : Function<Array<PushHistoryEntity>, List<PushHistoryListItemModel>> {

    override fun apply(educEntities: Array<PushHistoryEntity>): List<PushHistoryListItemModel> = educEntities
        .groupBy { it.date }
        .map {mapEntry ->
            PushHistoryListItemModel().apply {
                // A group always has at least one entry, so first() cannot fail, and its converted
                // date labels the whole group.
                date = mapEntry.value.first().dateConverted
                entityList = mapEntry.value
            }
        }

    companion object {
        val instance = PushHistoryGrouper()
    }
}
