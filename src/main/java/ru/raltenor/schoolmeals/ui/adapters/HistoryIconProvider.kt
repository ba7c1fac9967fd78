/*
 * Maps an operation type string to an icon and a localized name through the given context. Unknown
 * and null types fall back differently: getTypeIcon returns the income icon, while getTypeName
 * returns null, so any unrecognized type shows the income icon with no name. getTitleIcon returns
 * the push icon for every title.
 */
package ru.raltenor.schoolmeals.ui.adapters

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import ru.raltenor.schoolmeals.R

/**
 * Иконки и названия типов операций (EDUC, FOOD, INCOME) и уведомлений
 */
class HistoryIconProvider(private val context: Context) {

    fun getTypeIcon(type: String?): Drawable? = AppCompatResources.getDrawable(context, when (type) {
        "EDUC" -> R.drawable.ic_history_educ
        "FOOD" -> R.drawable.ic_history_food
        else -> R.drawable.ic_history_income
    })

    fun getTypeName(type: String?): String? = when (type) {
        "EDUC" -> context.getString(R.string.tip_educ)
        "FOOD" -> context.getString(R.string.tip_food)
        "INCOME" -> context.getString(R.string.tip_income)
        else -> null
    }

    fun getTitleIcon(title: String?): Drawable? = AppCompatResources.getDrawable(context, R.drawable.ic_history_push)
}
