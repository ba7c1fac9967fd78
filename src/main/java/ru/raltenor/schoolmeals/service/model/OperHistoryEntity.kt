/*
 * Holds one operation-history entry, keeping each date both as a raw string and as a parsed Date.
 */
package ru.raltenor.schoolmeals.service.model

import java.util.Date

import ru.raltenor.schoolmeals.extension.getDateTimeFormat
import ru.raltenor.schoolmeals.extension.parseDate

class OperHistoryEntity : GsonPostProcess {
	var id: Int = 0;
	var date: String? = null
	var dateConverted: Date? = null
	var title: String? = null
	var text: String? = null
	var amount: Double = 0.0
	var type: String? = null;
	var isReturn: Boolean = false
	var retDirOperDate: String? = null
	var retDirOperDateConverted: Date? = null

	/**
	 * Parses both strings with getDateTimeFormat into the Converted fields. A null string leaves
	 * its Date null, and the Converted fields stay null until this runs.
	 */
	override fun onDeserialize() {
		dateConverted = date?.let { date!!.parseDate(getDateTimeFormat()) }
		retDirOperDateConverted = retDirOperDate?.let {
			retDirOperDate!!.parseDate(getDateTimeFormat())
		}
	}
}
