/*
 * Runs a deferred Retrofit call in the background and reports its progress through a LiveData of
 * Resource values. makeCall publishes loading at once, then awaits client and converts the body
 * with mapper. It then posts either success or an error text chosen by the exception kind. Both
 * mapper and client must be assigned before makeCall.
 */
package ru.raltenor.schoolmeals.dsl

import android.content.Context
import androidx.lifecycle.MutableLiveData
import lib.network.api.call.result.model.getOrThrow
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.HttpException
import retrofit2.Response
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import ru.raltenor.schoolmeals.R
import ru.raltenor.schoolmeals.api.mapper.Mapper
import ru.raltenor.schoolmeals.api.model.response.BaseResponse
import ru.raltenor.schoolmeals.base.awaitResult
import ru.raltenor.schoolmeals.domain.models.ErrorModel
import ru.raltenor.schoolmeals.domain.models.base.Resource

class CallHandler<RemoteData : BaseResponse, BaseData> {
    private val context = ContextHolder().application.applicationContext

    lateinit var mapper: Mapper<RemoteData, BaseData>
    lateinit var client: Deferred<Response<RemoteData>>

    /**
     * Call this on the main thread, because the loading value is assigned directly here. The
     * returned LiveData receives the outcome later from the coroutine.
     */
    fun makeCall(): MutableLiveData<Resource<BaseData>> {
        val data = MutableLiveData<Resource<BaseData>>()
        data.value = Resource.loading(null)

        // GlobalScope ties the call to no lifecycle, so it runs on the default dispatcher and
        // finishes even if nothing observes data.
        GlobalScope.launch {
            try {
                // If client or mapper was never assigned, the error thrown here ends in the
                // generic Exception branch.
                val result = client.awaitResult().getOrThrow()
                val mappedData = mapper.map(result)
                runOnMainThread {
                    data.value = Resource.success(mappedData)
                }
            } catch (e: HttpException) {
                runOnMainThread {
                    // The text joins the exception message and status, as in "<message> | code
                    // 404". Every error branch passes 0 as the second argument.
                    data.value = Resource.error(
                        "${e.message} | code ${e.response()!!.code()}", 0
                    )
                }
            } catch (e: ErrorModel) {
                // Check messages are joined by a period and a blank line, so "A" and "B" give
                // "A.\n\n  B". A null errMsg adds an empty entry, and without checkResult
                // errorDesc is shown instead.
                e.checkResult?.let { err ->
                    val list = err.joinToString(".\n\n  ") { error ->
                        error.errMsg.orEmpty()
                    }
                    runOnMainThread {
                        data.value = Resource.error(list, 0)
                    }
                } ?: runOnMainThread {
                    data.value = Resource.error(e.errorDesc, 0)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Timeouts and unresolved hosts share one string resource, and any other exception
                // gets the other one.
                val id = when (e) {
                    is SocketTimeoutException -> R.string.net_soedineniya_s_serverom
                    is UnknownHostException -> R.string.net_soedineniya_s_serverom
                    else -> R.string.v_prilozhenii_proizoshla_ohibka
                }
                runOnMainThread {
                    data.value = Resource.error(context.getString(id), 0)
                }
            }
        }

        return data
    }
}
