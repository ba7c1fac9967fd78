/*
 * Wraps a list of Card objects as the entity of a BaseResponse subtype.
 */
package ru.raltenor.schoolmeals.service.model.cards

import ru.raltenor.schoolmeals.service.model.BaseResponse

data class CardsResponse (
    val entity: List<Card>
) : BaseResponse()
