/*
 * Holds the application's Dagger component in a static field.
 */
package ru.raltenor.schoolmeals.di

import android.app.Application

class AppComponentHolder {
    companion object {
        lateinit var appComponent: AppComponent

        /**
         * Must run before any read of appComponent, or the lateinit access throws.
         */
        fun initialize(app: Application) {
            appComponent = DaggerAppComponent.builder().appModule(AppModule(app)).build()
        }
    }
}
