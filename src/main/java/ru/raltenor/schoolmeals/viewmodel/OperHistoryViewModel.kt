/*
 * Drives an operations history list from a filter (optional operation types plus a date period)
 * held in a LiveData. Each new filter triggers a network refresh of the Room table and a Room
 * query, whose rows are merged with a balance stream into a list that starts with a header item.
 * Every filter change goes through HistoryFilterLiveData.update, which also copies the dates into
 * startDate and endDate. When the saved drop date is not today, the period is taken from
 * preferences and the current time is stored through setLastDatesDrop.
 */
package ru.raltenor.schoolmeals.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import ru.raltenor.schoolmeals.di.AppComponentHolder
import ru.raltenor.schoolmeals.extension.dropTime
import ru.raltenor.schoolmeals.extension.endOfDay
import ru.raltenor.schoolmeals.extension.formatAsYYYYMMDD
import ru.raltenor.schoolmeals.extension.isToday
import ru.raltenor.schoolmeals.extension.startOfDay
import ru.raltenor.schoolmeals.service.AppPreferences
import ru.raltenor.schoolmeals.service.api.ResultCallback
import ru.raltenor.schoolmeals.service.api.SchoolMealsRetrofit
import ru.raltenor.schoolmeals.service.db.SchoolMealsRoom
import ru.raltenor.schoolmeals.service.model.OperHistoryEntity
import ru.raltenor.schoolmeals.service.model.OperHistoryListItemModel
import ru.raltenor.schoolmeals.service.model.OperHistoryResponse
import ru.raltenor.schoolmeals.ui.OperTypeFilterDialog
import ru.raltenor.schoolmeals.util.UniqueLiveData
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject

class OperHistoryViewModel : ViewModel() {
    @Inject lateinit var room: SchoolMealsRoom
    @Inject lateinit var retrofit: SchoolMealsRetrofit
    @Inject lateinit var preferences: AppPreferences

    /**
     * These are declared above filterLiveData, so they are already set when its init reads them as
     * the first filter.
     */
    var startDate = Date(getDefaultStartDate().time)
    var endDate = Date(getDefaultEndDate().time)

    fun getDefaultEndDate() : Date {
        return Calendar.getInstance(Locale.getDefault()).apply {
            time = Date(System.currentTimeMillis())
        }.time.endOfDay()
    }

    /**
     * Example: called at any time on the 10th, this returns the start of the 3rd, seven days
     * earlier.
     */
    fun getDefaultStartDate() : Date {
        return Calendar.getInstance(Locale.getDefault()).apply {
            time = Date(System.currentTimeMillis())
            add(Calendar.DAY_OF_MONTH, -7)
        }.time.startOfDay()
    }

    /**
     * This goes through setPeriod, so it needs filterLiveData to already hold a value.
     */
    private fun applySavedPeriod() {
        val st = preferences.weekAgo
        val to = preferences.today
        setPeriod(st, to)
        preferences.setLastDatesDrop(Date(System.currentTimeMillis()))
    }

    init { AppComponentHolder.appComponent.inject(this) }

    class HistoryFilter(
        val filterType: OperTypeFilterDialog.FilterTypes?,
        val from: Date,
        val to: Date)

    fun reloadPeriodIfStale() {
        if (!preferences.dropDate.isToday()) {
            applySavedPeriod()
        }
    }

    fun getOperHistoryLiveData(balanceLiveData: LiveData<Double>): LiveData<List<OperHistoryListItemModel>> {
        // Each filter emission starts a request whose result deletes every stored row and inserts
        // the response. The Room query built below then reflects that change.
        return Transformations.switchMap(filterLiveData) { filter ->
            retrofit.getOperHistory(filter.from.formatAsYYYYMMDD(), filter.to.formatAsYYYYMMDD()).enqueue(
                ResultCallback({ result: OperHistoryResponse ->
                    room.depInfoDao().deleteAll()
                    room.depInfoDao().insertAll(result.entity)
                }))

            val fromTime = filter.from.dropTime()
            // A null filter type means all types. Otherwise only the selected type names are
            // queried.
            val roomLiveData = when(filter.filterType) {
                null -> room.depInfoDao().getInRange(fromTime, filter.to)
                else -> room.depInfoDao().getByNamesInRange(filter.filterType.getSelectedTypes(), fromTime, filter.to)
            }
            // Both sources share result and stubHeader, so an update from either one rebuilds the
            // list from the latest value of each.
            val mediatorLiveData = MediatorLiveData<List<OperHistoryListItemModel>>()
            val result = arrayListOf<OperHistoryListItemModel>()
            val stubHeader = OperHistoryListItemModel()
            mediatorLiveData.addSource(roomLiveData) { educEntities: Array<OperHistoryEntity> ->
                result.clear()
                // groupBy keeps the order in which dates first appear. For example, entities dated
                // A, A, B become two items, and each item takes its display date from its first
                // entity.
                result.addAll(educEntities.groupBy {
                    it.date
                }.map {
                    OperHistoryListItemModel().apply {
                        date = it.value.first().dateConverted
                        entityList = it.value
                    }
                })
                // The header is always first, even when the query returns no rows.
                mediatorLiveData.value = listOf(stubHeader) + result
            }
            // Until the balance emits, the header keeps whatever balance a new
            // OperHistoryListItemModel starts with.
            mediatorLiveData.addSource(balanceLiveData) { balance ->
                stubHeader.balance = balance
                mediatorLiveData.value = listOf(stubHeader) + result
            }
            mediatorLiveData
        }
    }

    val filterLiveData : HistoryFilterLiveData = HistoryFilterLiveData()

    fun reloadHistory() {
        if (preferences.dropDate.isToday()) {
            // Re-emits the current type and period, using copied Date objects.
            filterLiveData.reset()
        } else {
            applySavedPeriod()
        }
    }

    fun setPeriod(from: Date, to: Date) {
        filterLiveData.apply {
            // The non-null assertion relies on the first filter set in HistoryFilterLiveData's
            // init.
            update(HistoryFilter(value!!.filterType, from, to))
        }
    }

    fun setFilterType(filter: OperTypeFilterDialog.FilterTypes) {
        filterLiveData.apply {
            update(HistoryFilter(filter, value!!.from, value!!.to))
        }
    }

    inner class HistoryFilterLiveData: UniqueLiveData<HistoryFilter>() {
        init {
            update(HistoryFilter(null, startDate, endDate))
        }
        fun reset() {
            update(HistoryFilter(value!!.filterType, Date(value!!.from.time), Date(value!!.to.time)))
        }
        /**
         * Every assignment to value in this class happens here, so startDate and endDate always
         * match the current filter.
         */
        fun update(userInput: HistoryFilter) {
            startDate = userInput.from
            endDate = userInput.to
            value = userInput
        }
    }
}
