/*
 * Balance reply: Gson fills otbDate from the otb_date key and the other fields by property name.
 */
package ru.raltenor.schoolmeals.service.model

import com.google.gson.annotations.SerializedName
import java.util.Date

class BalanceResponse : BaseResponse() {

    var otb: Double? = null

    @SerializedName("otb_date")
    var otbDate: Date? = null

    var unreadNews: Int? = null
}
