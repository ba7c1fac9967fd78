/*
 * Turns Retrofit calls into Resource results. performCall lets the caller's block configure a
 * CallHandler, and makeCall then returns its LiveData. networkCall runs one suspend request,
 * unwraps and maps the body, and converts each failure into Resource.error. runOnMainThread moves
 * an action onto the Main dispatcher.
 */
package ru.raltenor.schoolmeals.dsl

import androidx.lifecycle.LiveData
import lib.network.api.call.result.model.getOrThrow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import retrofit2.Response
import ru.raltenor.schoolmeals.R
import ru.raltenor.schoolmeals.api.mapper.Mapper
import ru.raltenor.schoolmeals.api.model.response.BaseResponse
import ru.raltenor.schoolmeals.base.getResult
import ru.raltenor.schoolmeals.domain.models.ErrorModel
import ru.raltenor.schoolmeals.domain.models.base.Resource
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * DSL для создания запросов к сети
 */
fun <RemoteData : BaseResponse, BaseData> performCall(
    block: CallHandler<RemoteData, BaseData>.() -> Unit
): LiveData<Resource<BaseData>> {
    val callHandler = CallHandler<RemoteData, BaseData>()
    block(callHandler)
    return callHandler.makeCall()
}

suspend fun <RemoteData : BaseResponse, BaseData> networkCall(
    mapper: Mapper<RemoteData, BaseData>,
    block: suspend () -> Response<RemoteData>
): Resource<BaseData> = try {
    Resource.success(mapper.map(block.invoke().getResult().getOrThrow()))
} catch (e: HttpException) {
    // Error code is 0 here and the HTTP status goes into the text, e.g. status 404 gives
    // "<message> | code 404".
    Resource.error("${e.message} | code ${(e.response()!!.code())}", 0)
} catch (errorModel: ErrorModel) {
    // Joins every checkResult message; a null list falls back to errorDesc, but an empty list
    // yields an empty string.
    Resource.error(errorModel.checkResult?.map { it.errMsg }?.joinToString(separator = ".\n\n  ")
        ?: errorModel.errorDesc, errorModel.errorCode)
} catch (exception: Exception) {
    // The catch order matters: HttpException and ErrorModel are caught above, so only other
    // exceptions reach here. Timeouts and unknown hosts get one string and the rest get another.
    Resource.error(
        ContextHolder().application.getString(
            if (exception is SocketTimeoutException || exception is UnknownHostException)
                R.string.net_soedineniya_s_serverom else R.string.v_prilozhenii_proizoshla_ohibka
        ), 0
    )
}


fun runOnMainThread(action:()->Unit){
    // Not awaited: the action runs later on Main, outside any lifecycle scope.
    GlobalScope.launch {
        withContext(Dispatchers.Main) {
            action()
        }
    }
}
