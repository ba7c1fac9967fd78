/*
 * A Meal with a menu date; the inherited equals and hashCode ignore menuDate.
 */
package ru.raltenor.schoolmeals.service.model

import java.util.Date

class MenuMeal : Meal() {
	var menuDate: Date? = null
}
