/*
 * Exposes department info kept in preferences and fetches it from the server when none is held. A
 * successful fetch posts into that same LiveData, so the object already returned by getDepInfo
 * updates.
 */
package ru.raltenor.schoolmeals.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import javax.inject.Inject
import ru.raltenor.schoolmeals.di.AppComponentHolder
import ru.raltenor.schoolmeals.service.AppPreferences
import ru.raltenor.schoolmeals.service.api.ResultCallback
import ru.raltenor.schoolmeals.service.api.SchoolMealsRetrofit
import ru.raltenor.schoolmeals.service.model.DepInfoResponse

class InfoViewModel : ViewModel() {
    init {
        AppComponentHolder.appComponent.inject(this)
    }

    @Inject
    lateinit var preferences: AppPreferences
    @Inject
    lateinit var retrofit: SchoolMealsRetrofit

    private val depInfo : LiveData<DepInfoResponse>

    init {
        depInfo = preferences.depInfoLiveData
    }

    fun getDepInfo() : LiveData<DepInfoResponse> {
        // A request is sent only when no value is held yet. refreshContacts fetches every time it
        // is called.
        if (depInfo.value == null) {
            refreshContacts()
        }
        return depInfo
    }

    fun refreshContacts() {
        retrofit.getDepInfo().enqueue(ResultCallback( { preferences.depInfoLiveData.postValue(it) }))
    }
}
