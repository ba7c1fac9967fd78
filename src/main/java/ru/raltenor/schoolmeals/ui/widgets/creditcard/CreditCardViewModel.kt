/*
 * Looks up card details for a card number that is typed or scanned, and exposes the result as
 * LiveData. Both entry points share one job, so starting a lookup cancels the previous one. Each
 * lookup posts a loading state, calls the repository on the Default dispatcher, then posts the
 * result. The repository is injected in init, before either method can run.
 */
package ru.raltenor.schoolmeals.ui.widgets.creditcard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import ru.raltenor.schoolmeals.base.launchWithDefaultErrorHandler
import ru.raltenor.schoolmeals.di.AppComponentHolder
import ru.raltenor.schoolmeals.domain.models.CardInfo
import ru.raltenor.schoolmeals.domain.models.base.Resource
import ru.raltenor.schoolmeals.service.api.CardToCardRepository
import ru.raltenor.schoolmeals.ui.card2card.fragment.base.CustomViewViewModel

class CreditCardViewModel : CustomViewViewModel() {
    @Inject
    lateinit var repository : CardToCardRepository
    init {
        AppComponentHolder.appComponent.inject(this)
    }
    private var job: Job? = null


    private val cardInfoData : MutableLiveData<Resource<CardInfo>> = MutableLiveData()

    val cardInfo : LiveData<Resource<CardInfo>>
        get() = cardInfoData

    fun onCardInfoFilled(bin:String){
        job?.cancel()
        job = viewModelScope.launchWithDefaultErrorHandler() {
            cardInfoData.postValue(Resource.loading(null))
            val info = withContext(Dispatchers.Default) {
                repository.getCardInfo("1",bin)
            }
            // The result is posted only while this coroutine is still active, so a slow, cancelled
            // lookup cannot overwrite a newer one.
            if (isActive) cardInfoData.postValue(info)
        }
    }


    fun onCardInfoScanned(number: String) {
        job?.cancel()
        job = viewModelScope.launchWithDefaultErrorHandler() {
            cardInfoData.postValue(Resource.loading(null))
            val info = withContext(Dispatchers.Default) {
                // Spaces are stripped, so "4276 1234" is sent as "42761234". The first argument is
                // null here, whereas manual entry passes "1".
                repository.getCardInfo(null, number.replace(" ", ""))
            }
            if (isActive) cardInfoData.postValue(info)
        }
    }


}
