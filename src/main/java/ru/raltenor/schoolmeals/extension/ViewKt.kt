/*
 * Helpers that hide a view on null or empty input and otherwise fill its text, date or time, plus
 * a reflective toggle of bottom navigation shifting. Visibility is set first, and content is set
 * only for non-null values.
 */
package ru.raltenor.schoolmeals.extension

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.util.Date
import ru.raltenor.schoolmeals.ui.component.DateTimeView

fun DateTimeView.setDateOrGone(date: Long?) {
  setGoneIf { date == null }
  if (date != null) setDate(Date(date))
}

fun DateTimeView.setDateOrGone(date: Date?) {
  setGoneIf { date == null }
  if (date != null) setDate(date)
}

fun View.setGone() {
  visibility = View.GONE
}

fun View.setGoneIf(condition: () -> Boolean) {
  visibility = if (condition()) View.GONE else View.VISIBLE
}

/**
 * Hidden for null or an empty string, yet transform still runs on any non-null value, "" included,
 * and its toString is shown.
 */
fun <T> TextView.setMapTextOrGone(value: T?, transform: (T) -> Any?) {
  setGoneIf { value == null || value == "" }
  if (value != null) text = transform(value).toString()
}

// Switches the private shifting flag of the menu view via reflection and re-applies it to every item.
@SuppressLint("RestrictedApi")
fun BottomNavigationView.setShiftingMode(enabled: Boolean) {
  // Assumes the first child is the menu view; any other child type throws ClassCastException,
  // which the catches below do not handle.
  val menuView = getChildAt(0) as BottomNavigationMenuView
  try {
    val shiftingMode = menuView.javaClass.getDeclaredField("mShiftingMode")
    shiftingMode.isAccessible = true
    shiftingMode.setBoolean(menuView, enabled)
    shiftingMode.isAccessible = false
    for (i in 0..menuView.childCount - 1) {
      val item = menuView.getChildAt(i) as BottomNavigationItemView
      item.setShifting(enabled)
      // Re-applies each item's own checked state after changing its shifting setting; an item
      // without menu data throws here.
      item.setChecked(item.getItemData()!!.isChecked)
    }
  } catch (e: NoSuchFieldException) {
    logError(e)
  } catch (e: IllegalAccessException) {
    logError(e)
  }
}

/**
 * A custom condition controls only visibility; any non-null text is still assigned.
 */
fun TextView.setTextOrGone(text: Any?, condition: () -> Boolean = { text == null || text == "" }) {
  setGoneIf { condition() }
  if (text != null) this.text = text.toString()
}

/**
 * Hides the parent, which must be a View; a null or non-View parent throws.
 */
fun TextView.setTextOrParentGone(text: Any?, condition: () -> Boolean = { text == null || text == "" }) {
  (parent as View).setGoneIf { condition() }
  if (text != null) this.text = text.toString()
}

fun DateTimeView.timeOrGone(time: Date?) {
  setGoneIf { time == null }
  if (time != null) setTime(time)
}

fun DateTimeView.setTimeWithSecondsOrGone(time: Date?) {
  setGoneIf { time == null }
  if (time != null) setTimeWithSeconds(time)
}
