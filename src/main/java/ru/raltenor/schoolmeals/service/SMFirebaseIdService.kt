/*
 * Forwards each refreshed Firebase instance token to the shared TokenLiveData.
 */
package ru.raltenor.schoolmeals.service

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

class SMFirebaseIdService : FirebaseInstanceIdService() {

    override fun onTokenRefresh() {
        val token = FirebaseInstanceId.getInstance().getToken()
        TokenLiveData.instance.setToken(token)
    }
}
