/*
 * Response wrapper whose entity array holds Meal records, empty by default.
 */
package ru.raltenor.schoolmeals.service.model

class MealResponse : BaseResponse() {
	var entity: Array<Meal> = arrayOf()
}
