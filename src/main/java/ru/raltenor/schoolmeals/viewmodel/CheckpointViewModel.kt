/*
 * Supplies the checkpoints of the selected child for the chosen date range. Each change of user
 * input starts a server request, and its result replaces that child's rows for the range in the
 * local database. The returned LiveData is the database query itself, so it emits again when the
 * write lands.
 */
package ru.raltenor.schoolmeals.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import javax.inject.Inject
import ru.raltenor.schoolmeals.di.AppComponentHolder
import ru.raltenor.schoolmeals.extension.dropTime
import ru.raltenor.schoolmeals.extension.enqueue
import ru.raltenor.schoolmeals.extension.formatAsYYYYMMDD
import ru.raltenor.schoolmeals.service.AppPreferences
import ru.raltenor.schoolmeals.service.AppPreferences.UserInput
import ru.raltenor.schoolmeals.service.ProgressLiveData
import ru.raltenor.schoolmeals.service.api.ResultCallback
import ru.raltenor.schoolmeals.service.api.SchoolMealsRetrofit
import ru.raltenor.schoolmeals.service.db.SchoolMealsRoom
import ru.raltenor.schoolmeals.service.model.Checkpoint

class CheckpointViewModel : ViewModel() {

    init {
        AppComponentHolder.appComponent.inject(this)
    }

    @Inject
    lateinit var retrofit: SchoolMealsRetrofit
    @Inject
    lateinit var room: SchoolMealsRoom
    @Inject
    lateinit var preferences: AppPreferences

    /**
     * This runs after the init block above, since initializers run in declaration order, so
     * preferences is already injected here.
     */
    val settings = preferences.showEmptyDays

    fun getCheckpoints(userInputLiveData: LiveData<UserInput>): LiveData<Array<Checkpoint>> {
        return Transformations.switchMap(userInputLiveData) { input ->
            val child = input.child
            if (child == null) {
                // With no child, progress is hidden and an empty array is emitted so observers
                // still get a value.
                ProgressLiveData.getInstance().hideProgress(100)
                MutableLiveData<Array<Checkpoint>>().apply {
                    value = emptyArray()
                }
            } else {
                enqueue {
                    val from = input.from
                    val to = input.to
                    retrofit.getCheckpoints(from.formatAsYYYYMMDD(), to.formatAsYYYYMMDD(), child.id).enqueue(ResultCallback({
                        // Only this child's rows between from and to are deleted before the
                        // insert, leaving other children and dates cached.
                        room.childDao().deleteInRange(child.id, from, to)
                        room.childDao().insertAll(it.entity)
                    }))
                }

                room.childDao().getInRange(child.id, input.from.dropTime(), input.to)
            }

        }
    }
}
