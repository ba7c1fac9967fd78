package ru.raltenor.schoolmeals.service

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

class SMFirebaseIdService : FirebaseInstanceIdService() {

    override fun f() {
        val token = FirebaseInstanceId.getInstance().b()
        TokenLiveData.instance.setToken(token)
    }
}
