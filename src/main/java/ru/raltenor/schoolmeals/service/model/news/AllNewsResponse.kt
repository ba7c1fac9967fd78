/*
 * Wraps a list of NewsTitle entries as the entity of a BaseResponse subtype.
 */
package ru.raltenor.schoolmeals.service.model.news

import ru.raltenor.schoolmeals.service.model.BaseResponse

data class AllNewsResponse (
    val entity: List<NewsTitle>
) : BaseResponse()
