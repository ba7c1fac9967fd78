/*
 * Each instance asks the app component to inject its lateinit application while it is being
 * constructed.
 */
package ru.raltenor.schoolmeals.dsl

import android.app.Application
import ru.raltenor.schoolmeals.di.AppComponentHolder

class ContextHolder{

    lateinit var application:Application

    init {
        AppComponentHolder.appComponent.inject(this)
    }
}
