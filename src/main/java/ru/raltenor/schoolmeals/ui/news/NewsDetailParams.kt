/*
 * Holds a mutable, nullable news id in a BaseParams subclass.
 */
package ru.raltenor.schoolmeals.ui.news

import ru.raltenor.schoolmeals.util.BaseParams

data class NewsDetailParams(
        @JvmField var newsId : Int? = null
) : BaseParams()
