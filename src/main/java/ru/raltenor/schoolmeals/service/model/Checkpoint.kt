/*
 * Entry or exit record of a learner, filled by Gson. After parsing, onDeserialize turns the raw
 * date string into dateConverted. The direction string decides in-school status, the label text
 * and the icon.
 */
package ru.raltenor.schoolmeals.service.model

import ru.raltenor.schoolmeals.R
import ru.raltenor.schoolmeals.extension.getDateTimeFormat
import ru.raltenor.schoolmeals.extension.parseDate
import java.util.Date

class Checkpoint : GsonPostProcess{

    companion object {
        val TYPE_IN = "IN"
        val TYPE_OUT = "OUT"
    }
    /**
     * Only exactly IN counts as inside; OUT, null or any other value gives the exit label and
     * icon.
     */
    val isInSchool : Boolean
        get() = direction == TYPE_IN

    var id: Int = 0

    var date: String? = null

    var dateConverted: Date? = null

    var learnerId: Long? = null

    var direction: String? = null

    val typeString : Int
        get() = if (isInSchool) R.string.zashel_v_shkolu else R.string.vishel_iz_shkoli

    val typeIcon : Int
        get() = if (isInSchool) R.drawable.ic_in_school else R.drawable.ic_out_school

    /**
     * Identity rests on id, the date string, direction and learnerId; dateConverted is left out
     * because it is derived from date.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Checkpoint

        if (id != other.id) return false
        if (date != other.date) return false
        if (direction != other.direction) return false
        if (learnerId != other.learnerId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + (date?.hashCode() ?: 0)
        result = 31 * result + (direction?.hashCode() ?: 0)
        result = 31 * result + (learnerId?.hashCode() ?: 0)
        return result
    }

    override fun onDeserialize() {
        this.dateConverted = if (this.date != null) date!!.parseDate(getDateTimeFormat()) else null
    }
}
