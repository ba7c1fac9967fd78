/*
 * Keeps the push subscription in step with the logged-in user, the push token and the push
 * setting. Login and token changes are merged into one input value. Each new input, and each
 * switch of the setting to on, runs a check that subscribes when a logged-in user has a token
 * different from the stored one. Turning the setting off unsubscribes if a token is stored.
 * Nothing runs until observe wires these sources to a lifecycle owner.
 */
package ru.raltenor.schoolmeals.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.google.firebase.iid.FirebaseInstanceId
import javax.inject.Inject
import ru.raltenor.schoolmeals.di.AppComponentHolder
import ru.raltenor.schoolmeals.extension.enqueue
import ru.raltenor.schoolmeals.service.AppPreferences
import ru.raltenor.schoolmeals.service.TokenLiveData
import ru.raltenor.schoolmeals.service.UIException
import ru.raltenor.schoolmeals.service.api.ResultCallback
import ru.raltenor.schoolmeals.service.api.SchoolMealsRetrofit
import ru.raltenor.schoolmeals.util.UniqueMutableLiveData

class FirebaseViewModel : ViewModel() {
    init {
        AppComponentHolder.appComponent.inject(this)
    }

    @Inject
    lateinit var retrofit: SchoolMealsRetrofit

    @Inject
    lateinit var preferences: AppPreferences

    private val inputLiveData: UniqueMutableLiveData<FirebaseInput>

    /**
     * This runs after injection because init blocks run in order. It also gives inputLiveData a
     * non-null value, which the !! reads in observe depend on.
     */
    init {
        inputLiveData = UniqueMutableLiveData()
        val login = preferences.user.value?.login
        val token = preferences.firebaseToken.value ?: FirebaseInstanceId.getInstance().token
        inputLiveData.value = FirebaseInput(login, token)
    }

    private fun onInput(login: String?, token: String?) {
        enqueue {
            val storedLogin = preferences.user.value?.login
            val prevToken = preferences.firebaseToken.value
            when {
                login == null && storedLogin != null -> clearInput()
                // Example: stored token t1, new token t2, login set, push on. subscribe(t2) is
                // called, and once success stores t2 the same input no longer matches.
                login != null && token != null && token != prevToken && preferences.usePush.value -> subscribe(token)
            }
        }
    }

    private fun clearInput() {
    }

    private fun subscribe(token: String) {
        retrofit.pushSubscribe(token).enqueue(ResultCallback({
            preferences.firebaseToken.postValue(token)
        }, object : ResultCallback.ErrorCallback() {
            override fun onError(error: UIException) {
                super.onError(error)
                // Turning the setting off makes the usePush observer take its off branch, which
                // unsubscribes only if a token was stored.
                preferences.usePush.postValue(false)
            }
        }))
    }

    private fun unsubscribe() {
        retrofit.pushUnsubscribe().enqueue(ResultCallback({
            preferences.firebaseToken.postValue(null)
        }, object : ResultCallback.ErrorCallback() {
            override fun onError(error: UIException) {
                super.onError(error)
                // Setting the flag back on makes the usePush observer run onInput again with the
                // current input.
                preferences.usePush.postValue(true)
            }
        }))
    }

    fun observe(lifecycle: LifecycleOwner) {
        preferences.usePush.observe(lifecycle, Observer {
            when (it) {
                true -> onInput(inputLiveData.value!!.login, inputLiveData.value!!.token)
                else -> if (preferences.firebaseToken.value != null) {
                    unsubscribe()
                }
            }
        })
        preferences.user.observe(lifecycle, Observer {
            inputLiveData.value = FirebaseInput(it?.login, inputLiveData.value!!.token)
        })
        TokenLiveData.instance.observe(lifecycle, Observer {
            inputLiveData.value = FirebaseInput(inputLiveData.value!!.login, it)
        })
        inputLiveData.observe(lifecycle, Observer { input ->
            input?.let {
                onInput(it.login, it.token)
            }
        })
    }

    data class FirebaseInput(
            val login: String?,
            val token: String?
    )

}
