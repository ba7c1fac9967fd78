/*
 * One charge or operation in a learner's education history, read by Gson and then completed by
 * onDeserialize. That method parses orderDate with the date-only format and operDate with the
 * date-time format into Date fields. Equality and hashing cover both the raw and the parsed dates,
 * so a processed copy and an unprocessed copy of the same record can be unequal.
 */
package ru.raltenor.schoolmeals.service.model

import ru.raltenor.schoolmeals.extension.getDateFormat
import ru.raltenor.schoolmeals.extension.getDateTimeFormat
import ru.raltenor.schoolmeals.extension.parseDate
import java.util.Date

class EducHistoryEntity : GsonPostProcess
{
    var id: Int = 0

    var orderDate: String? = null

    var orderDateConverted: Date? = null

    var operDate: String? = null

    var operDateConverted: Date? = null

    var price: Double = 0.toDouble()

    var orgName: String? = null

    var uslName: String? = null

    var uslType: Int = 0

    var groupName: String? = null

    var quantity: Int = 0

    var learnerId: Long? = null

    var desc: String? = null


    // uslType, quantity and desc are ignored here, so records that differ only in these fields are
    // equal.
    override fun equals(other: Any?): Boolean
    {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EducHistoryEntity

        if (orderDate != other.orderDate) return false
        if (id != other.id) return false
        if (operDate != other.operDate) return false
        if (orderDateConverted != other.orderDateConverted) return false
        if (operDateConverted != other.operDateConverted) return false
        if (price != other.price) return false
        if (orgName != other.orgName) return false
        if (uslName != other.uslName) return false
        if (groupName != other.groupName) return false
        if (learnerId != other.learnerId) return false

        return true
    }

    // Uses exactly the fields that equals checks, in the same order, so equal entities share a
    // hash.
    override fun hashCode(): Int {
        var result = orderDate?.hashCode() ?: 0
        result = 31 * result + id
        result = 31 * result + (operDate?.hashCode() ?: 0)
        result = 31 * result + (orderDateConverted?.hashCode() ?: 0)
        result = 31 * result + (operDateConverted?.hashCode() ?: 0)
        result = 31 * result + price.hashCode()
        result = 31 * result + (orgName?.hashCode() ?: 0)
        result = 31 * result + (uslName?.hashCode() ?: 0)
        result = 31 * result + (groupName?.hashCode() ?: 0)
        result = 31 * result + (learnerId?.hashCode() ?: 0)
        return result
    }

    // A null raw string leaves the matching Date null and skips parseDate.
    override fun onDeserialize()
    {
        this.orderDateConverted = if (this.orderDate != null) orderDate!!.parseDate(getDateFormat()) else null
        this.operDateConverted = if (this.operDate != null) operDate!!.parseDate(getDateTimeFormat()) else null
    }
}
