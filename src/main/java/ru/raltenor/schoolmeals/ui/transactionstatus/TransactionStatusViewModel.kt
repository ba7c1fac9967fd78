/*
 * Fetches an operation status from the injected CardToCardRepository and relays it through a
 * single MediatorLiveData that the UI observes. Each call detaches the previously attached source
 * before adding the new one.
 */
package ru.raltenor.schoolmeals.ui.transactionstatus

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import ru.raltenor.schoolmeals.di.AppComponentHolder
import ru.raltenor.schoolmeals.domain.models.StatusObject
import ru.raltenor.schoolmeals.domain.models.base.Resource
import ru.raltenor.schoolmeals.service.api.CardToCardRepository
import ru.raltenor.schoolmeals.ui.card2card.fragment.base.BaseCard2CardViewModel

class TransactionStatusViewModel : BaseCard2CardViewModel() {

    init {
        AppComponentHolder.appComponent.inject(this)
    }

    lateinit var repository: CardToCardRepository

    val statusData: MediatorLiveData<Resource<StatusObject>> = MediatorLiveData()

    private val pendingSources = ArrayList<LiveData<Resource<StatusObject>>>()

    /**
     * Removing old sources first means statusData is fed by at most one repository LiveData.
     * Without this, every poll would add another source, and stale emissions could overwrite newer
     * ones.
     */
    fun observeStatus() {
        pendingSources.forEach {
            statusData.removeSource(it)
        }
        pendingSources.clear()
        val statusSource = repository.getOperStatus()
        pendingSources.add(statusSource)
        statusData.addSource(statusSource, Observer {
            // postValue lets the value be forwarded from any thread, and it reaches observers on
            // the main thread.
            statusData.postValue(it)
        })
    }

}
