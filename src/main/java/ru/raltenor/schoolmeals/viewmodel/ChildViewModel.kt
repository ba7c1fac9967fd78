/*
 * Keeps each child's nickname and avatar in AppPreferences, keyed by child id, and exposes them as
 * LiveData for observers. The preferences field is filled during construction, so every method can
 * use it right away.
 */
package ru.raltenor.schoolmeals.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import javax.inject.Inject
import ru.raltenor.schoolmeals.di.AppComponentHolder
import ru.raltenor.schoolmeals.service.AppPreferences
import ru.raltenor.schoolmeals.service.model.Child

class ChildViewModel: ViewModel() {

    @Inject
    lateinit var preferences: AppPreferences

    init {
        // This must run before any method touches preferences, which is lateinit and would
        // otherwise throw on first access.
        AppComponentHolder.appComponent.inject(this)
    }

    fun saveChildName(id: Long, name: String?) {
        preferences.setNickname(id, name)
    }

    fun saveChildAvatar(id: Long, avatar: String?) {
        preferences.setAvatar(id, avatar)
    }

    // Falls back to the child's full name when no nickname is stored
    fun getDisplayName(child: Child): String? {
        // Reads the LiveData's current value once without observing it, so later nickname changes
        // need a new call.
        val nickname = getChildNameLiveData(child.id).value
        return if (TextUtils.isEmpty(nickname)) child.fio else nickname
    }

    fun getChildAvatarLiveData(id: Long): MutableLiveData<String> = preferences.getAvatarLiveData(id)

    fun getChildNameLiveData(id: Long): MutableLiveData<String> = preferences.getNicknameLiveData(id)

    fun isSmsEnabled(): Boolean = preferences.firstAvatarDeny

    fun setSmsEnabled(enabled: Boolean) {
        preferences.setFirstAvatarDeny(enabled)
    }
}
