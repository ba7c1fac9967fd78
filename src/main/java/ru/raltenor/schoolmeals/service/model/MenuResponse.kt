/*
 * Response holding a nullable Long date and an array of meals, empty by default.
 */
package ru.raltenor.schoolmeals.service.model

class MenuResponse : BaseResponse() {
	var date: Long? = null
	var meals: Array<Meal> = arrayOf()
}
