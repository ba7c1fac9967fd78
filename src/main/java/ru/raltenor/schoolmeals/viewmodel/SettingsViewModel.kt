/*
 * Drives the settings screen: loyalty program state, login and password changes, and preference
 * toggles. Init injects dependencies, exposes the stored token and requests the loyalty status,
 * whose response fills loyaltyInfo and the status and text LiveData. Login and password changes
 * return a fresh LiveData per call that receives the server result, and loyalty actions report
 * through one-shot events.
 */
package ru.raltenor.schoolmeals.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import javax.inject.Inject
import ru.raltenor.schoolmeals.base.event.EventLiveData
import ru.raltenor.schoolmeals.di.AppComponentHolder
import ru.raltenor.schoolmeals.extension.post
import ru.raltenor.schoolmeals.service.AppPreferences
import ru.raltenor.schoolmeals.service.api.ResultCallback
import ru.raltenor.schoolmeals.service.api.SchoolMealsRetrofit
import ru.raltenor.schoolmeals.service.model.BaseResponse
import ru.raltenor.schoolmeals.service.model.LoyltyStatusResponse

class SettingsViewModel : ViewModel() {

    @Inject lateinit var retrofit: SchoolMealsRetrofit

    @Inject lateinit var preferences: AppPreferences

    /**
     * Set only when the loyalty status response arrives; connectLoyalty's callback, emitTextEvent
     * and emitRulesEvent read it and throw if it is still unset.
     */
    lateinit var loyaltyInfo: LoyltyStatusResponse
    val loyaltyStatus = MutableLiveData<LoyaltyStatus>()
    val loyaltyText = MutableLiveData<String>()
    val events = EventLiveData<SettingsEvent>()
    val settingsText: LiveData<String>


    init {
        AppComponentHolder.appComponent.inject(this)
        // Needs preferences, so it must follow inject.
        settingsText = preferences.firebaseToken
        getLoyaltyStatus()
    }

    private fun getLoyaltyStatus() {
        retrofit.getMirLoyaltyStatus().enqueue(ResultCallback({ result ->
            post {
                loyaltyInfo = result
                // A missing status is passed as -1 to fromStatus.
                loyaltyStatus.postValue(LoyaltyStatus.fromStatus(result.loyaltyStatus ?: -1))
                loyaltyText.postValue(result.textDescription ?: "")
            }
        }))
    }

    fun changeLogin(login: String, password: String): LiveData<BaseResponse> {
        val response = MutableLiveData<BaseResponse>()
        retrofit.rename(login, password).enqueue(ResultCallback({ result ->
            post {
                // After the server answers, the stored user's login is updated and reassigned so
                // observers of user see the new login; user must already hold a value.
                val user = preferences!!.user.value!!
                user.login = login
                preferences.user.value = user
                response.postValue(result);
            }
        }))
        return response
    }

    fun changePassword(oldPass: String, newPass: String): LiveData<BaseResponse> {
        val response = MutableLiveData<BaseResponse>()
        retrofit.changePassword(oldPass, newPass).enqueue(ResultCallback({ result -> response.postValue(result) }))
        return response
    }

    fun connectLoyalty() {
        retrofit.connectMirLoyalty().enqueue(ResultCallback({ result ->
            post {
                // Status switches to ENABLED locally without requesting it again.
                loyaltyStatus.postValue(LoyaltyStatus.ENABLED)
                val textSms = loyaltyInfo.textSms ?: ""
                events.post(SettingsEvent.ShowLoyaltySms(textSms))
            }
        }))
    }

    fun emitTextEvent() {
        events.post(SettingsEvent.ShowLoyaltyText(loyaltyInfo.text ?: ""))
    }

    fun emitRulesEvent() {
        events.post(SettingsEvent.ShowLoyaltyRules(loyaltyInfo.urlRules ?: ""))
    }

    /**
     * Reads showEmptyDays, which must hold a value.
     */
    val isPushEnabled: Boolean get() = preferences.showEmptyDays.value!!

    /**
     * Re-posts the current value so observers receive it again.
     */
    fun refreshLoyaltyStatus() = loyaltyStatus.postValue(loyaltyStatus.value)

    fun setPushEnabled(enabled: Boolean) {
        preferences.showEmptyDays.value = enabled
    }

    fun setUpdatesEnabled(enabled: Boolean) {
        preferences.usePush.value = enabled
    }


}
