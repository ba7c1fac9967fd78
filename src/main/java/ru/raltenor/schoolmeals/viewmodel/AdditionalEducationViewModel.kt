/*
 * Builds the additional-education history list for the selected child and date range. Each change
 * of user input switches to a new source. The server history is requested and stored locally on
 * success, while the list is read from the local table, so cached rows show first and the list
 * updates when the write lands.
 */
package ru.raltenor.schoolmeals.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import javax.inject.Inject
import ru.raltenor.schoolmeals.di.AppComponentHolder
import ru.raltenor.schoolmeals.extension.dropTime
import ru.raltenor.schoolmeals.extension.formatAsYYYYMMDD
import ru.raltenor.schoolmeals.service.AppPreferences
import ru.raltenor.schoolmeals.service.AppPreferences.UserInput
import ru.raltenor.schoolmeals.service.ProgressLiveData
import ru.raltenor.schoolmeals.service.api.ResultCallback
import ru.raltenor.schoolmeals.service.api.SchoolMealsRetrofit
import ru.raltenor.schoolmeals.service.db.SchoolMealsRoom
import ru.raltenor.schoolmeals.service.model.EducHistoryListItemModel

class AdditionalEducationViewModel : ViewModel() {
    init {
        AppComponentHolder.appComponent.inject(this)
    }

    @Inject
    lateinit var retrofit: SchoolMealsRetrofit
    @Inject
    lateinit var room: SchoolMealsRoom
    @Inject
    lateinit var preferences: AppPreferences

    fun getEducationHistory(userInputLiveData: LiveData<UserInput>, balanceLiveData: LiveData<Double>): LiveData<List<EducHistoryListItemModel>> {
        return Transformations.switchMap(userInputLiveData) { input ->
            val child = input.child
            // With no child there is nothing to query, so progress is hidden and an empty list is
            // emitted at once.
            if (child == null) {
                ProgressLiveData.getInstance().hideProgress(112)
                MutableLiveData<List<EducHistoryListItemModel>>().apply {
                    value = emptyList()
                }
            } else {
                val from = input.from
                val to = input.to
                retrofit.getEducHistory(from.formatAsYYYYMMDD(), to.formatAsYYYYMMDD(), child.id).enqueue(ResultCallback({
                    // The whole table is cleared first, so only rows from the latest response
                    // remain.
                    room.checkpointDao().deleteAll()
                    room.checkpointDao().insertAll(it.entity)
                }))
                val sourceData = room.checkpointDao().getInRange(child.id, from.dropTime(), to)
                MediatorLiveData<List<EducHistoryListItemModel>>().apply {
                    // data and header are shared by both sources, so an emission from either one
                    // rebuilds the list from the latest grouping and balance, with the header
                    // always first.
                    val data = ArrayList<EducHistoryListItemModel>()
                    // first list item carries the balance
                    val header = EducHistoryListItemModel()
                    addSource(sourceData) {
                        data.clear()
                        // groupBy keeps first-seen order. Entries dated A, A, B give [header, A
                        // with two entries, B with one], and each item's date comes from its
                        // group's first entry.
                        data.addAll(it.groupBy {
                            it.orderDate
                        }.map {
                            EducHistoryListItemModel().apply {
                                date = it.value.first().operDateConverted
                                entityList = it.value
                            }
                        })
                        value = mutableListOf(header) + data
                    }
                    addSource(balanceLiveData) {
                        // A null balance shows as 0.0. The header is changed in place, but a fresh
                        // list is emitted.
                        header.balance = it ?: 0.0
                        value = mutableListOf(header) + data
                    }
                }
            }
        }
    }
}
