/*
 * Builds the Retrofit service for the card-to-card REST API. Property initializers run in order:
 * the base URL is read, then a Retrofit builder is set up with Gson conversion, a custom OkHttp
 * client and a coroutine call adapter. That builder is built and used to create RestApiService.
 * Every endpoint is a form-encoded POST under the base URL that sends uid and ticket fields. Some
 * endpoints return Deferred, which the coroutine adapter handles, and the others are suspend
 * functions that return Response.
 */
package ru.raltenor.schoolmeals.service.api

import android.app.Application
import android.content.res.Resources
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Deferred
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import ru.raltenor.schoolmeals.api.model.response.BaseResponse
import ru.raltenor.schoolmeals.api.model.response.CardCodesRaw
import ru.raltenor.schoolmeals.api.model.response.CardInfoRaw
import ru.raltenor.schoolmeals.api.model.response.ConfirmSmsRaw
import ru.raltenor.schoolmeals.api.model.response.PaySystemAuthRaw
import ru.raltenor.schoolmeals.api.model.response.PrepareDocRaw
import ru.raltenor.schoolmeals.api.model.response.SavedCardsRaw
import ru.raltenor.schoolmeals.api.model.response.ScratchCardRaw
import ru.raltenor.schoolmeals.api.model.response.SendDocRaw
import ru.raltenor.schoolmeals.api.model.response.StatusObjectRaw

class RestApiClient(app: Application) {
    /**
     * A system property can override the address. Retrofit requires the value to end with '/',
     * since relative paths such as c2c/prepare are resolved against it. getProperty with a default
     * does not return null here.
     */
    private val baseUrl: String = System.getProperty("schoolmeals.api.url", "https://api.example/SchoolJournalMobile/REST/")!!
    /**
     * The run block returns the Retrofit.Builder made by apply. baseUrl must already be set above,
     * because initializers run from top to bottom.
     */
    private val retrofitBuilder: Retrofit.Builder = OkHttpClient.Builder().run {
        Retrofit.Builder().apply {
            baseUrl(baseUrl)
            addConverterFactory(GsonConverterFactory.create())
            client(createOkHttpClient(app.resources))
            // Needed for the endpoints declared to return Deferred; suspend endpoints work without
            // it.
            addCallAdapterFactory(CoroutineCallAdapterFactory())
        }
    }

    private val retrofit: Retrofit = retrofitBuilder.build()

    val service: RestApiService = retrofit.create(RestApiService::class.java)

    /**
     * Connect, read and write each wait up to 60 seconds. Redirects are not followed, so a 3xx
     * comes back as the response itself, and failed connections are retried.
     */
    private fun createOkHttpClient(resources: Resources): OkHttpClient {
        return OkHttpClient.Builder().run {
            connectTimeout(60, TimeUnit.SECONDS)
            readTimeout(60, TimeUnit.SECONDS)
            writeTimeout(60, TimeUnit.SECONDS)
            followRedirects(false)
            retryOnConnectionFailure(true)
            build()
        }
    }
    
    interface RestApiService {
        /**
         * Booleans, Ints and Doubles are written with toString, so an amount of 150.0 is sent as
         * "150.0".
         */
        @FormUrlEncoded
        @POST("c2c/prepare")
        
        fun prepare(
                @Field("uid") uid: String,
                @Field("ticket") ticket: String,
                @Field("card_code") cardCode: String,
                @Field("year") year: Int,
                @Field("month") month: Int,
                @Field("amount") amount: Double,
                @Field("save") save: Boolean?
        ): Deferred<Response<PrepareDocRaw>>

        /**
         * Pays from a stored card, identified by card_id instead of card code, year and month.
         */
        @FormUrlEncoded
        @POST("c2c/prepare/saved_card")
        
        fun prepareBySavedCard(
                @Field("uid") uid: String,
                @Field("ticket") ticket: String,
                @Field("card_id") cardId: Int,
                @Field("amount") amount: Double
        ): Deferred<Response<PrepareDocRaw>>

        /**
         * Suspends until the HTTP exchange finishes and returns the raw Response, leaving status
         * checks to the caller.
         */
        @FormUrlEncoded
        @POST("c2c/init_payment")
        suspend fun initPayment(
                @Field("uid") uid: String,
                @Field("ticket") ticket: String,
                @Field("auth_method") authMethod: String,
                @Field("auth_token") authToken: String
        ): Response<SendDocRaw>

        @FormUrlEncoded
        @POST("c2c/send_confirm_sms")
        suspend fun sendConfirmSms(
                @Field("uid") uid: String,
                @Field("ticket") ticket: String
        ): Response<ConfirmSmsRaw>

        @FormUrlEncoded
        @POST("c2c/status")
        
        fun getStatus(
                @Field("uid") uid: String,
                @Field("ticket") ticket: String
        ): Deferred<Response<StatusObjectRaw>>

        @FormUrlEncoded
        @POST("c2c/card_codes_info")
        
        fun getCardCodes(
                @Field("uid") uid: String,
                @Field("ticket") ticket: String
        ): Deferred<Response<CardCodesRaw>>

        @FormUrlEncoded
        @POST("c2c/get_card_list")
        
        fun getSavedCards(
                @Field("uid") uid: String,
                @Field("ticket") ticket: String
        ): Deferred<Response<SavedCardsRaw>>

        @FormUrlEncoded
        @POST("c2c/card_info")
        suspend fun getCardInfo(
                @Field("uid") uid: String,
                @Field("ticket") ticket: String,
                @Field("bin_only") binOnly: String?,
                @Field("card_number") cardNumber: String?
        ): Response<CardInfoRaw>

        @FormUrlEncoded
        @POST("c2c/show_scretch")
        
        fun getScratchCard(
                @Field("uid") uid: String,
                @Field("ticket") ticket: String
        ): Deferred<Response<ScratchCardRaw>>

        /**
         * Returns only the shared BaseResponse fields, so success is judged from that body alone.
         */
        @FormUrlEncoded
        @POST("c2c/remove_card")
        suspend fun removeCard(
                @Field("uid") uid: String,
                @Field("ticket") ticket: String,
                @Field("card_id") cardId: Int
        ): Response<BaseResponse>
        
        @FormUrlEncoded
        @POST("c2c/show_pay_system_auth")
        suspend fun getPaySystemAuth(
                @Field("uid") uid: String,
                @Field("ticket") ticket: String
        ): Response<PaySystemAuthRaw>
        
    }
}
