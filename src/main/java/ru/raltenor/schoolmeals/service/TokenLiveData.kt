/*
 * Singleton that holds the latest push token; postValue lets any thread set it.
 */
package ru.raltenor.schoolmeals.service

import androidx.lifecycle.LiveData

class TokenLiveData private constructor() : LiveData<String>() {

    fun setToken(token: String?) = postValue(token)

    companion object {
        val instance = TokenLiveData()
    }
}
