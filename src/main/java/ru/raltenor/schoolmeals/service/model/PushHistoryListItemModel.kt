/*
 * Groups push-history entries under a single nullable date.
 */
package ru.raltenor.schoolmeals.service.model

import java.util.Date

class PushHistoryListItemModel {
	var date: Date? = null
	var entityList: List<PushHistoryEntity>? = null
}
