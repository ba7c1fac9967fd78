/*
 * Turns a stream of user selections (child and date range) into a stream of meal rows read from
 * the local Room database, while a network request refreshes that same range in the background.
 * Each new selection switches to a fresh database query. The network result replaces the stored
 * rows for that child and range, and the returned query then delivers the updated rows. Injection
 * runs in the constructor, before settings is read from preferences.
 */
package ru.raltenor.schoolmeals.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import ru.raltenor.schoolmeals.di.AppComponentHolder
import ru.raltenor.schoolmeals.extension.dropTime
import ru.raltenor.schoolmeals.extension.enqueue
import ru.raltenor.schoolmeals.extension.formatAsYYYYMMDD
import ru.raltenor.schoolmeals.service.AppPreferences
import ru.raltenor.schoolmeals.service.ProgressLiveData
import ru.raltenor.schoolmeals.service.api.ResultCallback
import ru.raltenor.schoolmeals.service.api.SchoolMealsRetrofit
import ru.raltenor.schoolmeals.service.db.SchoolMealsRoom
import ru.raltenor.schoolmeals.service.model.Meal
import ru.raltenor.schoolmeals.service.model.MealResponse
import javax.inject.Inject

class MealViewModel : ViewModel()  {
    @Inject
    lateinit var retrofit: SchoolMealsRetrofit
    @Inject
    lateinit var room: SchoolMealsRoom
    @Inject
    lateinit var preferences: AppPreferences
    val settings: AppPreferences.BooleanPrefLiveData

    /**
     * Injection has to come before preferences is read on the next line, or the lateinit property
     * would throw.
     */
    init { AppComponentHolder.appComponent.inject(this)
        settings = preferences.showEmptyDays
    }

    fun getMealLiveData(userInputLiveData: LiveData<AppPreferences.UserInput>): LiveData<Array<Meal>> {
        // switchMap drops the previous query whenever userInputLiveData emits, so only the latest
        // selection stays observed.
        return Transformations.switchMap(userInputLiveData) { input -> val child = input.child; val from = input.from; val to = input.to
            if (child?.id == null) {
                ProgressLiveData.getInstance().hideProgress(101L)
                MutableLiveData<Array<Meal>>().apply { value = arrayOf() }
            } else {
                // The refresh is queued while the database query below is returned at once. That
                // query emits again after the callback writes rows.
                enqueue {
                    val id = child.id!!
                    retrofit.getMeals(from.formatAsYYYYMMDD(), to.formatAsYYYYMMDD(), id).enqueue(
                        ResultCallback({ result: MealResponse ->
                            room.educHistoryDao().deleteInRange(id, from, to)
                            room.educHistoryDao().insertAll(result.entity)
                        })
                    )
                }
                // The query start goes through dropTime, but deleteInRange above gets the
                // unchanged from value.
                room.educHistoryDao().getInRange(child.id, from.dropTime(), to)
            }
        }

    }
}
