/*
 * Response wrapper whose entity array holds MenuMeal records, empty by default.
 */
package ru.raltenor.schoolmeals.service.model

class MenuMealResponse : BaseResponse() {
	var entity: Array<MenuMeal> = arrayOf()
}
