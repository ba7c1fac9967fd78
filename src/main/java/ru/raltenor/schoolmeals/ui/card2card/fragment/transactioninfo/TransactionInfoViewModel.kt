/*
 * Holds the prepared transfer document and the pay-system auth result for TransactionInfoFragment.
 * The document arrives through postPrepareDoc. A button click launches a request to
 * CardToCardRepository, posting a loading resource first and then the repository's result.
 */
package ru.raltenor.schoolmeals.ui.card2card.fragment.transactioninfo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.raltenor.schoolmeals.base.launchWithDefaultErrorHandler
import ru.raltenor.schoolmeals.di.AppComponentHolder
import ru.raltenor.schoolmeals.domain.models.PaySystemAuth
import ru.raltenor.schoolmeals.domain.models.PrepareDoc
import ru.raltenor.schoolmeals.domain.models.base.Resource
import ru.raltenor.schoolmeals.service.api.CardToCardRepository
import ru.raltenor.schoolmeals.ui.card2card.fragment.base.BaseCard2CardViewModel

class TransactionInfoViewModel : BaseCard2CardViewModel() {

	@Inject lateinit var repository: CardToCardRepository

	init{
		// The repository is injected during construction, so it is set before onPaySystemClicked
		// can launch a request.
		AppComponentHolder.appComponent.inject(this)
	}

	private val prepareDocLiveData = MutableLiveData<PrepareDoc>()
	private val paySystemAuthLiveData = MutableLiveData<Resource<PaySystemAuth>>()

	val prepareDocResult: LiveData<PrepareDoc> = prepareDocLiveData
	val paySystemAuthResult: LiveData<Resource<PaySystemAuth>> = paySystemAuthLiveData

	fun onPaySystemClicked() {
		viewModelScope.launchWithDefaultErrorHandler {
			paySystemAuthLiveData.postValue(Resource.loading(null))

			// The repository call runs on the IO dispatcher. postValue can be called from any
			// thread, and if several values are posted before the main thread handles them, only
			// the last one is delivered.
			withContext(Dispatchers.IO) {
				paySystemAuthLiveData.postValue(repository.getPaySystemAuth())
			}
		}
	}

	fun postPrepareDoc(prepareDoc: PrepareDoc) {
		prepareDocLiveData.postValue(prepareDoc)
	}
}
