/*
 * List of card codes; data-class equality and toString ignore the inherited error fields.
 */
package ru.raltenor.schoolmeals.api.model.response

data class CardCodesRaw(
    val codes: List<CardCodeRaw>,
) : BaseResponse()
