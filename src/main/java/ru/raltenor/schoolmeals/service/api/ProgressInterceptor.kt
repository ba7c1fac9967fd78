/*
 * OkHttp interceptor that brackets each request carrying a Timeout annotation with show and hide
 * progress events, using the annotation value as the event id.
 */
package ru.raltenor.schoolmeals.service.api

import okhttp3.Interceptor
import okhttp3.Response
import ru.raltenor.schoolmeals.service.ProgressLiveData

class ProgressInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().url().uri().toString()
        val timeout = SchoolMealsRetrofit.findAnnotation(request, Timeout::class.java)
        timeout?.let {
             ProgressLiveData.getInstance().showProgress(it.value)
        }
        try {
            return chain.proceed(chain.request());
        } finally {
            timeout?.let {
                ProgressLiveData.getInstance().hideProgress(it.value)
            }
        }
    }
}
