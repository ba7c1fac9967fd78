/*
 * A text view that shows either a date or a time of day. Each setter replaces the whole text, so
 * whichever setter was called last decides what is shown.
 */
package ru.raltenor.schoolmeals.ui.component

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import ru.raltenor.schoolmeals.R
import ru.raltenor.schoolmeals.extension.formatAsDMMMMYYYY
import ru.raltenor.schoolmeals.extension.getTimeString
import ru.raltenor.schoolmeals.extension.getTimeWithSecondsString
import ru.raltenor.schoolmeals.extension.isToday
import ru.raltenor.schoolmeals.extension.isYesterday
import java.util.Date

class DateTimeView: AppCompatTextView {

    /**
     * All constructors chain down to the three-argument one with defStyleAttr 0, so the view can
     * be created in code or inflated from a layout.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Today is checked before yesterday. Any other date, past or future, falls through to the full
     * formatAsDMMMMYYYY form.
     */
    private fun formatRelativeDate(date: Date): String = when {
        date.isToday() -> resources.getString(R.string.segodnya)
        date.isYesterday() -> resources.getString(R.string.vchera)
        else -> date.formatAsDMMMMYYYY()
    }

    fun setDate(d: Date) {
        text = formatRelativeDate(d)
    }

    fun setTime(d: Date) {
        text = d.getTimeString()
    }

    fun setTimeWithSeconds(d: Date) {
        text = d.getTimeWithSecondsString()
    }

}
