/*
 * Holds one push-history message, and onDeserialize fills dateConverted from the raw date string.
 */
package ru.raltenor.schoolmeals.service.model

import java.util.Date

import ru.raltenor.schoolmeals.extension.getDateTimeFormat
import ru.raltenor.schoolmeals.extension.parseDate

class PushHistoryEntity : GsonPostProcess {
	var id: Int = 0;
	var date: String? = null;
	var dateConverted: Date? = null;
	var learnerId: Long? = null
	var title: String? = null
	var message: String? = null
	var messageType: String? = null

	/**
	 * Parses with getDateTimeFormat; a null date leaves dateConverted null.
	 */
	override fun onDeserialize() {
		dateConverted = date?.let { date!!.parseDate(getDateTimeFormat()) };
	}
}
