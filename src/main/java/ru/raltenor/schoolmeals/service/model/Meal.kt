/*
 * Holds one meal record, all of whose content fields are nullable, plus a source tag checked
 * against two companion constants. equals and hashCode read the same seven fields, so equal meals
 * always hash alike.
 */
package ru.raltenor.schoolmeals.service.model

import java.util.Arrays
import java.util.Date

open class Meal {
	var id: Int = 0;
	var learnerId: Long? = null
	var name: String? = null
	var comm: Double? = null
	var orderDate: Date? = null
	var feedDate: String? = null
	var price: Double? = null
	var src: String? = null
	var composition: Array<String>? = arrayOf()

	/**
	 * True only when src equals SOURCE_COMPLEX, so a null src or SOURCE_BUFFET gives false.
	 */
	val isComplex: Boolean
		get() = src == SOURCE_COMPLEX

	companion object {
		val SOURCE_BUFFET: String = "BUFF"
		val SOURCE_COMPLEX: String = "COMP"
	}

	/**
	 * id and comm play no part in equality. The exact-class check means a MenuMeal never equals a
	 * plain Meal, and composition arrays are compared by content.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (javaClass != other?.javaClass) return false

		other as Meal

		if (learnerId != other.learnerId) return false
		if (orderDate != other.orderDate) return false
		if (feedDate != other.feedDate) return false
		if (name != other.name) return false
		if (price != other.price) return false
		if (src != other.src) return false
		if (!Arrays.equals(composition, other.composition)) return false

		return true
	}

	override fun hashCode(): Int {
		var result = learnerId?.hashCode() ?: 0
		result = 31 * result + (orderDate?.hashCode() ?: 0)
		result = 31 * result + (feedDate?.hashCode() ?: 0)
		result = 31 * result + (name?.hashCode() ?: 0)
		result = 31 * result + (price?.hashCode() ?: 0)
		result = 31 * result + (src?.hashCode() ?: 0)
		result = 31 * result + (composition?.let { Arrays.hashCode(it) } ?: 0)
		return result
	}


}
