/*
 * Describes one news list entry; Gson fills isViewed from the JSON key "viewed".
 */
package ru.raltenor.schoolmeals.service.model.news

import com.google.gson.annotations.SerializedName

data class NewsTitle (
    var newsId: Int,
    var date: String,
    var title: String,
    @SerializedName("viewed")
    var isViewed: Boolean
)
