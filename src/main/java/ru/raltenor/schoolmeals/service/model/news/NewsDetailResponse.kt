/*
 * Carries a single news item's title, text and published string, extending BaseResponse.
 */
package ru.raltenor.schoolmeals.service.model.news

import ru.raltenor.schoolmeals.service.model.BaseResponse

data class NewsDetailResponse(
    val title: String,
    val text: String,
    val published: String
) : BaseResponse()
