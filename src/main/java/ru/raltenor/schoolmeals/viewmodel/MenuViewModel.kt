/*
 * Loads one day's menu for a learner, first from a cache shared by every instance and then from
 * the network. The returned LiveData starts with the cached list, or null. The network callback
 * stores the results for every learner in the response and then posts this learner's entry. A past
 * date that is already cached skips the request, while today is always fetched again.
 */
package ru.raltenor.schoolmeals.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ru.raltenor.schoolmeals.di.AppComponentHolder
import ru.raltenor.schoolmeals.extension.enqueue
import ru.raltenor.schoolmeals.extension.formatAsYYYYMMDD
import ru.raltenor.schoolmeals.extension.isToday
import ru.raltenor.schoolmeals.service.ProgressLiveData
import ru.raltenor.schoolmeals.service.api.ResultCallback
import ru.raltenor.schoolmeals.service.api.SchoolMealsRetrofit
import ru.raltenor.schoolmeals.service.model.MenuMeal
import ru.raltenor.schoolmeals.service.model.MenuMealResponse
import java.util.Date
import javax.inject.Inject

class MenuViewModel : ViewModel()  {
    @Inject lateinit var retrofit: SchoolMealsRetrofit
    init { AppComponentHolder.appComponent.inject(this) }

    companion object {
        /**
         * Because it lives in the companion object, all instances share it for the whole process.
         * Nothing in this class removes entries.
         */
        private val menuCache = LinkedHashMap<MenuCacheKey, List<MenuMeal>>()
    }

    fun getMenu(learnerId: Long, date: Date) : LiveData<List<MenuMeal>> {
        val apisLiveData = MutableLiveData<List<MenuMeal>>().apply {
            // Set synchronously, so an observer sees cached data before any request finishes.
            value = menuCache[MenuCacheKey(learnerId, date)]
        }
        enqueue loadMenu@ {
            // Example: a cached, non-empty list for yesterday hides progress and skips the
            // request, while a cached list for today is still fetched again.
            if (!apisLiveData.value.isNullOrEmpty() && !date.isToday()) {
                return@loadMenu ProgressLiveData.getInstance().hideProgress(104L)
            }
            // Items without a learnerId are dropped. The sort key puts complex items first,
            // because "false…" sorts before "true…", and lowercasing makes names sort regardless
            // of case.
            retrofit.getMenu(date.formatAsYYYYMMDD(), learnerId).enqueue(ResultCallback({ result: MenuMealResponse ->
                val filtered = result.entity.filter { it.learnerId != null }.sortedBy { item ->
                    (!item.isComplex).toString() + item.name?.lowercase()
                }.onEach {
                    it.menuDate = date
                }
                // One response can hold items for several learners, and each learner's group is
                // cached under its own key for this date.
                val grouped: Map<MenuCacheKey, List<MenuMeal>> = filtered.groupBy(
                    { MenuCacheKey(it.learnerId!!, date) }
                )
                menuCache.putAll(grouped)
                // postValue can be called from any thread. If the response had no items for this
                // learner, the cached value, possibly null or an older list, is posted.
                apisLiveData.postValue(menuCache[MenuCacheKey(learnerId, date)])
            }))
        }
        return apisLiveData
    }


    /**
     * Data class equality covers both fields, and Date equality compares milliseconds, so the same
     * day at another time of day gives a different key.
     */
    private data class MenuCacheKey(
        private val learnerId: Long,
        private val date: Date
    ) {
        override fun toString(): String = "MenuCacheItem(learnerId=$learnerId, date=$date)"
    }
}
