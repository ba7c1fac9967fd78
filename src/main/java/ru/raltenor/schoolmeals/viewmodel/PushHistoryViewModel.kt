/*
 * Holds the date period for push history and the observable, date-grouped history for that period.
 * Each submit to inputData updates startDate and endDate, and pushHistoryLiveData reacts by
 * fetching from the server, replacing the Room cache and observing the cached rows for the period.
 * loadIfNeeded and refresh decide from the stored reset date whether to resubmit the current
 * period or return to the default one. Injection in init must finish before any method that
 * touches retrofit, room or preferences runs.
 */
package ru.raltenor.schoolmeals.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import javax.inject.Inject
import ru.raltenor.schoolmeals.di.AppComponentHolder
import ru.raltenor.schoolmeals.extension.dropTime
import ru.raltenor.schoolmeals.extension.endOfDay
import ru.raltenor.schoolmeals.extension.formatAsYYYYMMDD
import ru.raltenor.schoolmeals.extension.isToday
import ru.raltenor.schoolmeals.extension.startOfDay
import ru.raltenor.schoolmeals.service.AppPreferences
import ru.raltenor.schoolmeals.service.api.ResultCallback
import ru.raltenor.schoolmeals.service.api.SchoolMealsRetrofit
import ru.raltenor.schoolmeals.service.AppPreferences.UserInput
import ru.raltenor.schoolmeals.service.db.SchoolMealsRoom
import ru.raltenor.schoolmeals.service.model.PushHistoryListItemModel
import ru.raltenor.schoolmeals.util.UniqueLiveData
import java.util.Calendar
import java.util.Date
import java.util.Locale

class PushHistoryViewModel : ViewModel() {

    @Inject lateinit var retrofit: SchoolMealsRetrofit

    @Inject lateinit var room: SchoolMealsRoom

    @Inject lateinit var preferences: AppPreferences

    /**
     * Defaults cover seven days back from the start of that day through the end of today; they
     * must be declared before inputData, whose init reads them.
     */
    var startDate = Date(getWeekAgoDate().time)
    var endDate = Date(getTodayDate().time)

    val inputData = InputLiveData()

    init {
        AppComponentHolder.appComponent.inject(this)
    }

    // Requests the default period and remembers when the history was last reset
    private fun requestHistoryUpdate() {
        requestPeriod(preferences.weekAgo, preferences.today)
        preferences.setLastDatesDrop(Date(System.currentTimeMillis()))
    }

    fun requestPeriod(from: Date, to: Date) {
        // Keeps the child from the current input, so value must already be set, which
        // InputLiveData's init guarantees.
        inputData.submit(UserInput(inputData.value!!.child, from, to))
    }

    fun loadIfNeeded() {
        // Resets to the default period at most once per calendar day.
        if (!preferences.dropDate.isToday()) {
            requestHistoryUpdate()
        }
    }

    fun getTodayDate(): Date {
        val c = Calendar.getInstance(Locale.getDefault())
        c.time = Date(System.currentTimeMillis())
        return c.time.endOfDay()
    }

    fun getWeekAgoDate(): Date {
        val c = Calendar.getInstance(Locale.getDefault())
        c.time = Date(System.currentTimeMillis())
        c.add(Calendar.DAY_OF_MONTH, -7)
        return c.time.startOfDay()
    }

    /**
     * Each read of this property builds a new switchMap, so observers should read it once. Every
     * new input triggers a request whose success deletes the whole cache before inserting the
     * response, while the returned LiveData is the Room query from the start of from's day to to,
     * grouped by PushHistoryGrouper.
     */
    val pushHistoryLiveData: LiveData<List<PushHistoryListItemModel>>
        get() = Transformations.switchMap(inputData) { newInput ->
                retrofit.getPushHistory(newInput.from.formatAsYYYYMMDD(), newInput.to.formatAsYYYYMMDD()).enqueue(
                    ResultCallback({ response ->
                        room.cacheDao().deleteAll()
                        room.cacheDao().insertAll(response.entity) }))
                Transformations.map(room.cacheDao().findBetween(newInput.from.dropTime(), newInput.to), PushHistoryGrouper.instance)
            }

    fun refresh() {
        // On a day already reset, the same period is submitted again to reload it; otherwise the
        // default period replaces it.
        if (preferences.dropDate.isToday())
            inputData.resubmit()
        else requestHistoryUpdate()
    }

    inner class InputLiveData : UniqueLiveData<UserInput>() {

        init {
            submit(UserInput(null, startDate, endDate))
        }

        fun resubmit() {
            // Builds new Date copies of the current bounds with the same child.
            submit(UserInput(value!!.child, Date(value!!.from.time), Date(value!!.to.time)))
        }

        fun submit(userInput: UserInput) {
            // Mirrors the submitted bounds into the outer fields.
            startDate = userInput.from
            endDate = userInput.to
            value = userInput
        }
    }

}
