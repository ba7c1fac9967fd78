/*
 * Holds the two network steps of SMS confirmation and publishes their progress as LiveData for the
 * widget. Each action first posts a loading resource. It then calls the repository on the IO
 * dispatcher and posts whatever Resource comes back. Thrown exceptions are left to
 * launchWithDefaultErrorHandler.
 */
package ru.raltenor.schoolmeals.ui.widgets.confirmation

import androidx.lifecycle.MutableLiveData
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.raltenor.schoolmeals.base.launchWithDefaultErrorHandler
import ru.raltenor.schoolmeals.di.AppComponentHolder
import ru.raltenor.schoolmeals.domain.models.AuthMethod
import ru.raltenor.schoolmeals.domain.models.ConfirmSms
import ru.raltenor.schoolmeals.domain.models.SendDoc
import ru.raltenor.schoolmeals.domain.models.base.Resource
import ru.raltenor.schoolmeals.service.api.CardToCardRepository
import ru.raltenor.schoolmeals.ui.card2card.fragment.base.CustomViewViewModel

class ConfirmationViewModel : CustomViewViewModel() {

    @Inject
    lateinit var repository: CardToCardRepository

    init {
        // Fills the injected repository at construction, before any button handler can use it.
        AppComponentHolder.appComponent.inject(this)
    }

    val confirmSmsResult = MutableLiveData<Resource<ConfirmSms?>>()
    val sendDocResult = MutableLiveData<Resource<SendDoc?>>()

    fun onConfirmButtonClicked(token: String) {
        viewModelScope.launchWithDefaultErrorHandler {
            sendDocResult.postValue(Resource.loading(null))
            withContext(Dispatchers.IO) {
                // The entered code is sent together with the SMS auth method name.
                val result = repository.initPayment(AuthMethod.SMS.name, token)

                // postValue is needed because this runs on an IO thread, not the main thread.
                sendDocResult.postValue(result)
            }
        }
    }

    fun onSendButtoClicked() {
        viewModelScope.launchWithDefaultErrorHandler {
            confirmSmsResult.postValue(Resource.loading(null))
            withContext(Dispatchers.IO) {
                val result = repository.sendConfirmSms()

                confirmSmsResult.postValue(result)
            }
        }
    }
}
