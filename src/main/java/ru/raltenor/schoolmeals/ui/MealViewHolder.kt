/*
 * Fills the llMeals container with one inflated row per meal, showing its time, its name with any
 * composition, and its price.
 */
package ru.raltenor.schoolmeals.ui

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.raltenor.maps.utils.CurrencyUtils
import ru.raltenor.schoolmeals.R
import ru.raltenor.schoolmeals.extension.getDateTimeFormat
import ru.raltenor.schoolmeals.extension.getTimeString
import ru.raltenor.schoolmeals.extension.parseDate
import ru.raltenor.schoolmeals.extension.setTextOrGone
import ru.raltenor.schoolmeals.service.model.Meal

/**
 * Строка дня: покупки (время, название с составом, цена) в llMeals
 */
open class MealViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val mealsLayout: LinearLayout = view.findViewById(R.id.llMeals)

    fun setMeals(meals: Array<out Meal>) {
        // Clears the container so rebinding replaces the rows instead of appending to them.
        mealsLayout.removeAllViews()
        val inflater = LayoutInflater.from(itemView.context)
        for (meal in meals) {
            val row = inflater.inflate(R.layout.item_meal, mealsLayout, false)
            // A null feedDate, or a null at any step of the parse-and-format chain, passes null to
            // setTextOrGone.
            row.findViewById<TextView>(R.id.mealTime).setTextOrGone(meal.feedDate?.parseDate(getDateTimeFormat())?.getTimeString())
            val composition = meal.composition?.joinToString(", ")
            // With no composition only the name is shown; otherwise a second line lists the items
            // joined by commas, for example "Soup\nbeet, potato".
            row.findViewById<TextView>(R.id.mealName).text = if (composition.isNullOrEmpty()) meal.name else "${meal.name}\n$composition"
            // The price is formatted by CurrencyUtils with the RUR currency code; a null price is
            // passed on as null.
            row.findViewById<TextView>(R.id.mealAmount).setTextOrGone(meal.price?.let { CurrencyUtils.getCurrShortName(itemView.context, it, "RUR") })
            mealsLayout.addView(row)
        }
    }
}
