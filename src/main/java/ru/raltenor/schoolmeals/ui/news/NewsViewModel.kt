/*
 * Loads news titles and single news items through the injected SchoolMealsRetrofit and exposes
 * them as read-only LiveData. Each load enqueues an asynchronous call, and the lambda given to
 * ResultCallback posts the result, so observers get it later on the main thread. Marking all news
 * as read reloads the titles only when the response reports error code 0. Injection in init runs
 * before any load can touch the lateinit retrofit.
 */
package ru.raltenor.schoolmeals.ui.news

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ru.raltenor.schoolmeals.di.AppComponentHolder
import ru.raltenor.schoolmeals.service.api.ResultCallback
import ru.raltenor.schoolmeals.service.api.SchoolMealsRetrofit
import ru.raltenor.schoolmeals.service.model.news.NewsDetailResponse
import ru.raltenor.schoolmeals.service.model.news.NewsTitle

class NewsViewModel : ViewModel() {

    init {
        AppComponentHolder.appComponent.inject(this)
    }

    lateinit var retrofit: SchoolMealsRetrofit

    private val newsTitlesMutable = MutableLiveData<List<NewsTitle>>()
    val newsTitles: LiveData<List<NewsTitle>>
        get() = newsTitlesMutable

    private val newsDetailMutable = MutableLiveData<NewsDetailResponse>()
    val newsDetail: LiveData<NewsDetailResponse>
        get() = newsDetailMutable

    fun checkAllNewsAreRead() {
        retrofit.readAllNews().enqueue(ResultCallback({
            // A non-zero errorCode skips the reload, so newsTitles keeps its last value.
            if (it.errorCode == 0) {
                loadAllNews()
            }
        }))
    }

    fun loadAllNews() {
        retrofit.getAllNewsTitles().enqueue(ResultCallback({
            // Only the entity list is posted, not the rest of the response.
            newsTitlesMutable.postValue(it.entity)
        }))
    }

    fun loadNewsDetail(id: Int) {
        retrofit.getNews(id).enqueue(ResultCallback({
            newsDetailMutable.postValue(it)
        }))
    }
}
