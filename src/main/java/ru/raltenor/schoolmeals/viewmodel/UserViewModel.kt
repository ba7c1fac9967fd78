/*
 * Holds the signed-in session state for the UI: the user, the active children, the selected child
 * with its date range, the balance and the unread news count, mostly backed by AppPreferences live
 * data. Login and credential updates go through retrofit, and onUser then stores the ticket, the
 * user and the child list and selects a child. Children that drop off the server list have their
 * Room rows and per-child preferences cleared by adjustChildren. selectChild and setDateRange
 * build a fresh UserInput from the current one, replacing only the child or only the dates. Each
 * progress indicator is keyed by a code that must match between showProgress and hideProgress.
 */
package ru.raltenor.schoolmeals.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import java.util.Date
import javax.inject.Inject
import ru.raltenor.schoolmeals.di.AppComponentHolder
import ru.raltenor.schoolmeals.domain.models.PrepareDoc
import ru.raltenor.schoolmeals.extension.enqueue
import ru.raltenor.schoolmeals.extension.isToday
import ru.raltenor.schoolmeals.extension.post
import ru.raltenor.schoolmeals.service.AppPreferences
import ru.raltenor.schoolmeals.service.AppPreferences.UserInput
import ru.raltenor.schoolmeals.service.LiveError
import ru.raltenor.schoolmeals.service.ProgressLiveData
import ru.raltenor.schoolmeals.service.UIException
import ru.raltenor.schoolmeals.service.api.ResultCallback
import ru.raltenor.schoolmeals.service.api.SchoolMealsRetrofit
import ru.raltenor.schoolmeals.service.db.SchoolMealsRoom
import ru.raltenor.schoolmeals.service.model.Child
import ru.raltenor.schoolmeals.service.model.DepInfoResponse
import ru.raltenor.schoolmeals.service.model.User

class UserViewModel : ViewModel() {

    @Inject
    lateinit var retrofit: SchoolMealsRetrofit
    val prepareDocs: MutableLiveData<PrepareDoc>
    private val unreadNewsQuantity: MutableLiveData<Int>
    /**
     * The same object as unreadNewsQuantity, typed read-only so callers cannot set it.
     */
    val unreadNews: LiveData<Int>
    val userLiveData: LiveData<User>
    val childrenLiveData: LiveData<Array<Child>?>
    val selectionLiveData: AppPreferences.UserInputLiveData
    val balanceLiveData: LiveData<Double>
    @Inject
    lateinit var preferences: AppPreferences
    @Inject
    lateinit var room: SchoolMealsRoom

    init {
        prepareDocs = MutableLiveData()
        unreadNewsQuantity = MutableLiveData(0)
        unreadNews = unreadNewsQuantity
        // Must run before any use of preferences, retrofit or room below, because reading an unset
        // lateinit field throws.
        AppComponentHolder.appComponent.inject(this)
        userLiveData = preferences.user
        // Observers of childrenLiveData never see children flagged deleted, even though the stored
        // list may still hold them (see refreshChildren).
        childrenLiveData = Transformations.map<Array<Child>, Array<Child>>(preferences.childrenLiveData, ActiveChildrenFilter)
        selectionLiveData = preferences.userInput
        // Restores the stored user's ticket so requests made before any new login carry it.
        SchoolMealsRetrofit.updateTicket(userLiveData.value?.ticket)
        balanceLiveData = preferences.balance
        // Children kept with the deleted flag by refreshChildren are purged here on the next
        // construction. Their data is removed, and the stored list is replaced with the filtered
        // one.
        val toDelete = preferences.childrenLiveData.value?.filter { it.deleted }
        if (!toDelete.isNullOrEmpty()) {
            post {
                adjustChildren(toDelete.toTypedArray())
                preferences.childrenLiveData.postValue(ActiveChildrenFilter.apply(preferences.childrenLiveData.value))
            }
        }
        // The range is reset once and the flag is cleared, so later instances keep the saved
        // range.
        if (preferences.getNeedDatesDrop(true)) {
            resetDateRange()
            preferences.setNeedDatesDrop(false)
        }
    }

    /**
     * Shared success path for login and updateCredentials. When a login change is required, it
     * stops before fetching children and only publishes the user.
     */
    private fun onUser(loggedInUser: User, login: String, progressCode: Long) {
        SchoolMealsRetrofit.updateTicket(loggedInUser.ticket)
        loggedInUser.login = login
        preferences.setLastLogin(loggedInUser.login)
        if (loggedInUser.loginChangeRequired) {
            ProgressLiveData.getInstance().hideProgress(progressCode)
            preferences.user.persist(loggedInUser)
            post { preferences.user.setValueInternal(loggedInUser) }
            return
        }
        // Local children not equal to any server child count as deleted. For example, local [A,B]
        // and server [A,C] give [B].
        retrofit.getChildren().enqueue(ResultCallback({ response ->
            val existingChildren = preferences.childrenLiveData.value
            // Children known locally but missing from the server response
            val deleted = if (existingChildren != null) existingChildren.filter { it !in response.entity }.toTypedArray() else emptyArray()
            adjustChildren(deleted)
            preferences.user.persist(loggedInUser)
            preferences.childrenLiveData.postValue(response.entity)
            preferences.depInfoLiveData.postValue(DepInfoResponse.fromUser(loggedInUser))
            post {
                ProgressLiveData.getInstance().hideProgress(progressCode)
                preferences.user.setValueInternal(loggedInUser)
                // For server [A,C], A is selected. An empty list selects null.
                val firstChild = if (response.entity.isEmpty()) null else response.entity[0]
                selectChild(firstChild)
            }
        }, object : ResultCallback.ErrorCallback() {
            override fun onError(error: UIException) {
                ProgressLiveData.getInstance().hideProgress(progressCode)
                logout()
                super.onError(error)
            }
        }))
    }

    /**
     * The enqueued block clears checkpoints in full on every call, even when deleted is empty, as
     * it is from onUser with no removals.
     */
    private fun adjustChildren(deleted: Array<Child>) {
        val ids = deleted.map { it.id }.toTypedArray()
        enqueue {
            room.childDao().deleteByLearnerIds(ids)
            room.educHistoryDao().deleteByLearnerIds(ids)
            room.checkpointDao().deleteAll()
        }
        for (child in deleted) {
            preferences.getAvatarLiveData(child.id).postValue(null)
            preferences.getNicknameLiveData(child.id).postValue(null)
            // Forgets the remembered child only when it is one of those being removed.
            if (preferences.lastChildId == child.id) {
                preferences.setLastChildId(null)
            }
        }
    }

    /**
     * Keeps the current child and records now as the drop date that syncIfStale and
     * resetDatesIfStale compare against.
     */
    private fun resetDateRange() {
        val weekAgo = preferences.weekAgo
        val today = preferences.today
        setDateRange(weekAgo, today)
        preferences.setLastDatesDrop(Date(System.currentTimeMillis()))
    }

    /**
     * After preferences.reset, this publishes a blank selection with no child and the default week
     * range.
     */
    private fun publishState() {
        val weekAgo = preferences.weekAgo
        val today = preferences.today
        val initialInput = UserInput(null, weekAgo, today)
        selectionLiveData.setUserInput(initialInput)
    }

    fun login(login: String, password: String) {
        // The same code is hidden either by LoginErrorHandler or inside onUser, so both paths
        // close the indicator.
        val progressCode = 102L
        val errorHandler = LoginErrorHandler(progressCode)
        ProgressLiveData.getInstance().showProgress(progressCode)
        retrofit.login(login, password).enqueue(ResultCallback({ loggedInUser -> onUser(loggedInUser, login, progressCode) }, errorHandler))
    }

    fun logout() {
        // The ticket is cleared first so that requests made from here on go without it.
        SchoolMealsRetrofit.updateTicket(null)
        preferences.user.postValue(null)
        post {
            preferences.reset()
            publishState()
        }
    }

    fun syncIfStale() {
        // When the dates were already reset today, only the current selection is refreshed;
        // otherwise a new default range is set.
        if (preferences.dropDate.isToday()) {
            selectionLiveData.refresh()
        } else {
            resetDateRange()
        }
    }

    val savedLogin: String?
        get() = preferences.lastLogin

    fun refreshBalance() {
        retrofit.getBalance().enqueue(ResultCallback({ response ->
            if (response.otb != null) {
                preferences.balance.postValue(response.otb)
            }
            else {
                LiveError.postError(UIException())
            }
        }))
    }

    fun refreshChildren() {
        retrofit.getChildren().enqueue(ResultCallback({ response ->
            var children = response.entity
            val localChildren = preferences.childrenLiveData.value
            // Children missing from the server response are kept, flagged as deleted
            localChildren?.forEach { child ->
                if (child.id !in response.entity.map { it.id })
                {
                    child.deleted = true
                    children += child
                }
            }
            preferences.childrenLiveData.postValue(children)
            post {
                // Keeps the current child if its id is still on the server list, otherwise falls
                // back to the first one. With an empty response, nothing is selected.
                val sel = response.entity.firstOrNull { it.id == selectionLiveData.value.child?.id }
                    ?: response.entity.firstOrNull()

                if (sel != selectionLiveData.value.child && sel != null) selectChild(sel)

            }
        }))
    }

    fun refreshUnreadNews() {
        retrofit.getBalance().enqueue(ResultCallback({ response ->
            if (response.unreadNews != null) {
                // A null count leaves the previous value in place.
                unreadNewsQuantity.postValue(response.unreadNews)
            }
        }))
    }

    fun selectChild(child: Child?) {
        val from = selectionLiveData.value.from
        val to = selectionLiveData.value.to
        val input = UserInput(child, from, to)
        selectionLiveData.setUserInput(input)
    }

    fun setDateRange(from: Date, to: Date) {
        val child = selectionLiveData.value.child
        val input = UserInput(child, from, to)
        selectionLiveData.setUserInput(input)
    }

    fun resetDatesIfStale() {
        if (!preferences.dropDate.isToday()) {
            resetDateRange()
        }
    }

    /**
     * Unlike selectChild, this discards the current range and uses the default week ending today.
     */
    fun selectChildFromPrefs(child: Child) {
        val weekAgo = preferences.weekAgo
        val today = preferences.today
        val input = UserInput(child, weekAgo, today)
        selectionLiveData.setUserInput(input)
    }

    fun updateCredentials(login: String, password: String) {
        val progressCode = 108L
        val errorHandler = CredentialsErrorHandler(progressCode)
        ProgressLiveData.getInstance().showProgress(progressCode)
        retrofit.updateCredentials(login, password).enqueue(ResultCallback({ response ->
            val user = userLiveData.value
            // Requires a current user, since the !! throws when none is stored. Clearing the flag
            // lets onUser go on to fetch children under the new login.
            user!!.loginChangeRequired = false
            onUser(user, login, progressCode)
        }, errorHandler))
    }
}
