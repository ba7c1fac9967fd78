/*
 * Application subclass that prepares process-wide services. It initializes the maps library with a
 * package-style key while the base context is attached, then sets console logging and builds the
 * dependency graph. It also holds one mutable flag that other screens read and write.
 */
package ru.raltenor.schoolmeals

import android.app.Application
import android.content.Context
import ru.raltenor.maps.RaltenorMaps
import ru.raltenor.schoolmeals.di.AppComponentHolder
import ru.raltenor.utils.Logger

class SchoolMealsApp : Application() {

    /** Признак, по которому NavFragment при возврате обновляет число непрочитанных новостей */
    var explicitRelogin = false

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // attachBaseContext runs before onCreate, so the maps library is initialized before the
        // dependency graph is built.
        RaltenorMaps.init("ru.raltenor.schoolmeals.maps")
    }

    override fun onCreate() {
        super.onCreate()
        Logger.setLogType(Logger.ShowLogType.CONSOLE)
        // Runs after the log type is set, so anything logged while the graph is built already goes
        // to the console.
        AppComponentHolder.initialize(this)
    }

    /**
     * Writes explicitRelogin itself; no separate read-news field exists, so both names share one
     * value.
     */
    fun setNewsRead(read: Boolean) {
        explicitRelogin = read
    }
}
