package ru.raltenor.schoolmeals.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import java.util.Date
import javax.inject.Inject
import ru.raltenor.schoolmeals.di.AppComponentHolder
import ru.raltenor.schoolmeals.domain.models.PrepareDoc
import ru.raltenor.schoolmeals.extension.enqueueOn
import ru.raltenor.schoolmeals.extension.isToday
import ru.raltenor.schoolmeals.extension.post2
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
    val unreadNews: LiveData<Int>
    val userLiveData: LiveData<User>
    val children: LiveData<Array<Child>?>
    val userSelection: AppPreferences.UserInputLiveData
    val balance: LiveData<Double>
    @Inject
    lateinit var preferences: AppPreferences
    @Inject
    lateinit var room: SchoolMealsRoom

    init {
        prepareDocs = MutableLiveData()
        unreadNewsQuantity = MutableLiveData(0)
        unreadNews = unreadNewsQuantity
        AppComponentHolder.getAppComponent().inject(this)
        userLiveData = preferences.user
        children = Transformations.map<Array<Child>, Array<Child>>(preferences.childrenLiveData, ActiveChildrenFilter)
        userSelection = preferences.userInput
        SchoolMealsRetrofit.updateTicket(userLiveData.value?.ticket)
        balance = preferences.balance
        val toDelete = preferences.childrenLiveData.value?.filter { it.deleted }
        if (!toDelete.isNullOrEmpty()) {
            post2(this) {
                adjustChildren(toDelete.toTypedArray())
                preferences.childrenLiveData.postValue(children.value)
            }
        }
        if (preferences.getNeedDatesDrop(true)) {
            resetDateRange()
            preferences.needDatesDrop = false
        }
    }

    private fun onUser(loggedInUser: User, login: String, progressCode: Long) {
        SchoolMealsRetrofit.updateTicket(loggedInUser.ticket)
        loggedInUser.login = login
        preferences.lastLogin = loggedInUser.login
        if (loggedInUser.loginChangeRequired) {
            ProgressLiveData.instance.hideProgress(progressCode)
            preferences.user.persist(loggedInUser)
            post2(this) { preferences.user.setValueInternal(loggedInUser) }
            return
        }
        retrofit.getChildren().enqueue(ResultCallback({ response ->
            val existingChildren = preferences.childrenLiveData.value
            // Children known locally but missing from the server response
            val deleted = if (existingChildren != null) existingChildren.filter { it !in response.entity }.toTypedArray() else emptyArray()
            adjustChildren(deleted)
            preferences.user.persist(loggedInUser)
            preferences.childrenLiveData.postValue(response.entity)
            preferences.depInfoLiveData.postValue(DepInfoResponse.fromUser(loggedInUser))
            post2(this) {
                ProgressLiveData.instance.hideProgress(progressCode)
                preferences.user.setValueInternal(loggedInUser)
                val firstChild = if (response.entity.isEmpty()) null else response.entity[0]
                selectChild(firstChild)
            }
        }, object : ResultCallback.ErrorCallback() {
            override fun onError(error: UIException) {
                ProgressLiveData.instance.hideProgress(progressCode)
                logout()
                super.onError(error)
            }
        }))
    }

    private fun adjustChildren(deleted: Array<Child>) {
        val ids = deleted.map { it.id }.toTypedArray()
        enqueueOn(this) {
            room.childDao().deleteExcept(*ids)
            room.educHistoryDao().deleteExcept(*ids)
            room.checkpointDao().deleteAll()
        }
        for (child in deleted) {
            preferences.getAvatarLiveData(child.id).postValue(null)
            preferences.getNicknameLiveData(child.id).postValue(null)
            if (preferences.selectedChildId == child.id) {
                preferences.selectedChildId = null
            }
        }
    }

    private fun resetDateRange() {
        val weekAgo = preferences.weekAgo
        val today = preferences.today
        setDateRange(weekAgo, today)
        preferences.lastDatesDrop = Date(System.currentTimeMillis())
    }

    private fun publishState() {
        val weekAgo = preferences.weekAgo
        val today = preferences.today
        val initialInput = UserInput(null, weekAgo, today)
        userSelection.update(initialInput)
    }

    fun login(login: String, password: String) {
        val progressCode = 102L
        val errorHandler = LoginErrorHandler(progressCode)
        ProgressLiveData.instance.showProgress(progressCode)
        retrofit.login(login, password).enqueue(ResultCallback({ loggedInUser -> onUser(loggedInUser, login, progressCode) }, errorHandler))
    }

    fun logout() {
        SchoolMealsRetrofit.updateTicket(null)
        preferences.user.postValue(null)
        post2(this) {
            preferences.reset()
            publishState()
        }
    }

    fun syncIfStale() {
        if (preferences.lastDatesDrop.isToday()) {
            userSelection.refresh()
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
            post2(this) {
                val sel = response.entity.firstOrNull { it.id == userSelection.value.child?.id }
                    ?: response.entity.firstOrNull()

                if (sel != userSelection.value.child && sel != null) selectChild(sel)

            }
        }))
    }

    fun refreshUnreadNewsQuantity() {
        retrofit.getBalance().enqueue(ResultCallback({ response ->
            if (response.unreadNews != null) {
                unreadNewsQuantity.postValue(response.unreadNews)
            }
        }))
    }

    fun selectChild(child: Child?) {
        val from = userSelection.value.from
        val to = userSelection.value.to
        val input = UserInput(child, from, to)
        userSelection.update(input)
    }

    fun setDateRange(from: Date, to: Date) {
        val child = userSelection.value.child
        val input = UserInput(child, from, to)
        userSelection.update(input)
    }

    fun resetDatesIfStale() {
        if (!preferences.lastDatesDrop.isToday()) {
            resetDateRange()
        }
    }

    fun selectChildFromPrefs(child: Child) {
        val weekAgo = preferences.weekAgo
        val today = preferences.today
        val input = UserInput(child, weekAgo, today)
        userSelection.update(input)
    }

    fun updateCredentials(login: String, password: String) {
        val progressCode = 108L
        val errorHandler = CredentialsErrorHandler(progressCode)
        ProgressLiveData.instance.showProgress(progressCode)
        retrofit.updateCredentials(login, password).enqueue(ResultCallback({ response ->
            val user = userLiveData.value
            user!!.loginChangeRequired = false
            onUser(user, login, progressCode)
        }, errorHandler))
    }
}
