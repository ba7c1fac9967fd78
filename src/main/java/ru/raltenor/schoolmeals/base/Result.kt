/*
 * Converts a Retrofit Response into an ApiResult. The result is Success when both the HTTP status
 * and the body's own isSuccessful pass. It is ApiError when the body reports failure or the HTTP
 * code is 450, HttpFailure for other HTTP errors, and ExceptionResult when the body is missing. An
 * ApiError maps BaseResponse to ErrorModel through ReflectionMapperImpl, with a nested mapper for
 * CheckResultRaw to CheckResult.
 */
package ru.raltenor.schoolmeals.base

import com.google.gson.Gson
import lib.network.api.call.result.model.ApiResult
import retrofit2.HttpException
import retrofit2.Response
import ru.raltenor.schoolmeals.api.mapper.ReflectionMapperImpl
import ru.raltenor.schoolmeals.api.model.response.BaseResponse
import ru.raltenor.schoolmeals.api.model.response.CheckResultRaw
import ru.raltenor.schoolmeals.domain.models.CheckResult
import ru.raltenor.schoolmeals.domain.models.ErrorModel

fun <Data: BaseResponse> Response<Data>.getResult(): ApiResult<Data> {
    if (this.isSuccessful) {
        val body = this.body()
        if (body != null) {
            return if (body.isSuccessful()) {
                ApiResult.Success(body, this.raw())
            } else {
                val errorModelMapper = ReflectionMapperImpl(BaseResponse::class, ErrorModel::class,
                        ReflectionMapperImpl(CheckResultRaw::class, CheckResult::class))
                // The !! throws if the mapper returns null, and that exception escapes getResult.
                val err = errorModelMapper.map(body)!!
                ApiResult.ApiError(err, this.raw())
            }
        } else {
            // A successful response without a body, for example 204, takes the
            // NullPointerException branch; only 200 gets "body is empty".
            return if (this.code() == 200) {
                ApiResult.ExceptionResult(Exception("body is empty"))
            } else {
                ApiResult.ExceptionResult(NullPointerException("Response body is null"))
            }
        }
    } else {
        if (this.code() != 450) return ApiResult.HttpFailure(HttpException(this), this.raw())
        // Code 450 carries the API error as JSON in the error body, which is parsed into a
        // BaseResponse and then mapped like a failed body.
        val gson = Gson().fromJson<BaseResponse>(this.errorBody()?.string(), BaseResponse::class.java)
        val errorModelMapper = ReflectionMapperImpl(BaseResponse::class, ErrorModel::class,
                ReflectionMapperImpl(CheckResultRaw::class, CheckResult::class))
        val err = errorModelMapper.map(gson)!!
        return ApiResult.ApiError(err, this.raw())
    }
}
