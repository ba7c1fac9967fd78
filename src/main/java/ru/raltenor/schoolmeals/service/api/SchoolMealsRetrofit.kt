/*
 * Declares the school meals server API as a Retrofit interface in which every endpoint is a
 * form-encoded POST. Each method sends its own fields and, through a FieldMap parameter, the
 * shared defaultParams map from the companion. updateTicket adds or removes the "ticket" entry in
 * that shared map, so every call built afterwards carries the current ticket. findAnnotation works
 * in the other direction: it maps a request URI back to the declaring method so that annotations
 * such as Timeout can be read from it.
 */
package ru.raltenor.schoolmeals.service.api

import java.lang.reflect.Method
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import ru.raltenor.schoolmeals.service.model.BalanceResponse
import ru.raltenor.schoolmeals.service.model.BaseResponse
import ru.raltenor.schoolmeals.service.model.CheckpointResponse
import ru.raltenor.schoolmeals.service.model.ChildrenResponse
import ru.raltenor.schoolmeals.service.model.DepInfoResponse
import ru.raltenor.schoolmeals.service.model.EducationHistoryResponse
import ru.raltenor.schoolmeals.service.model.LoyltyStatusResponse
import ru.raltenor.schoolmeals.service.model.MealResponse
import ru.raltenor.schoolmeals.service.model.MenuMealResponse
import ru.raltenor.schoolmeals.service.model.OperHistoryResponse
import ru.raltenor.schoolmeals.service.model.PushHistoryResponse
import ru.raltenor.schoolmeals.service.model.PushTopic
import ru.raltenor.schoolmeals.service.model.User
import ru.raltenor.schoolmeals.service.model.news.AllNewsResponse
import ru.raltenor.schoolmeals.service.model.news.NewsDetailResponse

/**
 * Интерфейс, описывающий работу с API с помощью Retrofit
 */
interface SchoolMealsRetrofit {
    companion object SchoolMealsHelper {
        /**
         * This must be assigned before any method is called with its default params, because
         * reading an unassigned lateinit property throws. The default arguments read this property
         * on each call, so later changes reach every new request. updateTicket casts it to
         * MutableMap, so the assigned map must support put and remove.
         */
        lateinit var defaultParams: Map<String, String>

        /**
         * A null ticket removes the key, so later requests carry no ticket field; a non-null
         * ticket replaces any previous value. The argument is returned unchanged, so the call can
         * be used inline in an assignment.
         */
        fun updateTicket(ticket: String?): String? {
            if (ticket == null) {
                (defaultParams as MutableMap<String, String>).remove("ticket")
            } else {
                (defaultParams as MutableMap<String, String>).put("ticket", ticket)
            }
            return ticket
        }

        /// ищет в классе SchoolMealsRetrofit метод, путь которого содержится в url, и ищет в нём аннотацию типа c
        fun <T : Annotation> findAnnotation(uri: String, c: Class<T>): T? {
            // getMethods lists the public methods of the interface, which includes every endpoint
            // declared below.
            val methods = SchoolMealsRetrofit::class.java.methods

            var method: Method? = null

            for (m in methods) {
                val annotations = m.annotations
                for (annotation in annotations) {
                    if (annotation is POST && uri.contains(annotation.value)) {
                        method = m
                    }
                }
            }

            // A URI that contains no declared POST path counts as a failure, not a missing
            // annotation.
            if (method == null)
                throw RuntimeException("Не найден вызываемый метод retrofit для $uri")

            val annotations = method.annotations
            for (annotation in annotations)
                if (c.isInstance(annotation))
                    // The unchecked cast cannot fail, because isInstance has just confirmed the
                    // type.
                    return annotation as T

            // A method was found but it has no annotation of type c. For example, login,
            // getChildren and readAllNews carry no Timeout, so asking for Timeout on their URIs
            // returns null.
            return null
        }
    }

    @[
    FormUrlEncoded
    POST("auth/ticket")]
    /**
     * The credentials are sent as fields next to the default params. This is the only method here
     * whose path starts with auth/ and that takes no current-password confirmation.
     */
    fun login(@Field("login") login: String,
              @Field("password") password: String,
              @FieldMap params: Map<String, String> = SchoolMealsHelper.defaultParams
    ): Call<User>


    @[
    FormUrlEncoded
    POST("data/menu")
    Timeout(104)]
    fun getMenu(@Field("date") date: String,
                @Field("learnerId") learnerId: Long,
                @FieldMap params: Map<String, String> = SchoolMealsHelper.defaultParams
    ): Call<MenuMealResponse>


    @[
    FormUrlEncoded
    POST("news/get_news")
    Timeout(117)]
    fun getNews(@Field("newsId") newsId: Int,
                @FieldMap params: Map<String, String> = SchoolMealsHelper.defaultParams
    ): Call<NewsDetailResponse>

    @[
    FormUrlEncoded
    POST("data/dep_info")
    Timeout(109)]
    fun getDepInfo(@FieldMap params: Map<String, String> = SchoolMealsHelper.defaultParams
    ): Call<DepInfoResponse>

    @[
    FormUrlEncoded
    POST("auth/rename")
    Timeout(105)]
    fun rename(@Field("newName") newName: String,
               @Field("password") password: String,
               @FieldMap params: Map<String, String> = SchoolMealsHelper.defaultParams
    ): Call<BaseResponse>

    @[
    FormUrlEncoded
    POST("data/acc_info")
    Timeout(107)]
    fun getBalance(@FieldMap params: Map<String, String> = SchoolMealsHelper.defaultParams
    ): Call<BalanceResponse>

    @[
    FormUrlEncoded
    POST("data/oper_history")
    Timeout(114)]
    fun getOperHistory(@Field("dateFrom") dateFrom: String,
                       @Field("dateTo") dateTo: String,
                       @FieldMap params: Map<String, String> = SchoolMealsHelper.defaultParams
    ): Call<OperHistoryResponse>

    @[
    FormUrlEncoded
    POST("data/educ_history")
    Timeout(112)]
    fun getEducHistory(@Field("dateFrom") dateFrom: String,
                       @Field("dateTo") dateTo: String,
                       @Field("learnerId") learnerId: Long,
                       @FieldMap params: Map<String, String> = SchoolMealsHelper.defaultParams
    ): Call<EducationHistoryResponse>

    @[
    FormUrlEncoded
    POST("data/eat_history")
    Timeout(101)]
    fun getMeals(@Field("dateFrom") dateFrom: String,
                 @Field("dateTo") dateTo: String,
                 @Field("learnerId") learnerId: Long,
                 @FieldMap params: Map<String, String> = SchoolMealsHelper.defaultParams
    ): Call<MealResponse>

    @[
    FormUrlEncoded
    POST("auth/change_pass")
    Timeout(106)]
    fun changePassword(@Field("oldPass") oldPass: String,
                       @Field("newPass") newPass: String,
                       @FieldMap params: Map<String, String> = SchoolMealsHelper.defaultParams
    ): Call<BaseResponse>

    @[
    FormUrlEncoded
    POST("push/unsubscribe")
    Timeout(111)]
    /**
     * Retrofit leaves out a Field whose value is null. With the default null topic, the request
     * therefore carries only the default params and no topic field.
     */
    fun pushUnsubscribe(@Field("topic") topic: PushTopic? = null,
                        @FieldMap params: Map<String, String> = SchoolMealsHelper.defaultParams
    ): Call<BaseResponse>

    @[
    FormUrlEncoded
    POST("loyalty/mir_loyalty_status")
    Timeout(115)]
    fun getMirLoyaltyStatus(@FieldMap params: Map<String, String> = SchoolMealsHelper.defaultParams
    ): Call<LoyltyStatusResponse>

    @[
    FormUrlEncoded
    POST("news/get_all_news")
    Timeout(116)]
    fun getAllNewsTitles(@FieldMap params: Map<String, String> = SchoolMealsHelper.defaultParams
    ): Call<AllNewsResponse>

    @[
    FormUrlEncoded
    POST("data/schildren")]
    fun getChildren(@FieldMap params: Map<String, String> = SchoolMealsHelper.defaultParams
    ): Call<ChildrenResponse>

    @[
    FormUrlEncoded
    POST("loyalty/connect_mir_loyalty")
    Timeout(115)]
    fun connectMirLoyalty(@FieldMap params: Map<String, String> = SchoolMealsHelper.defaultParams
    ): Call<BaseResponse>

    @[
    FormUrlEncoded
    POST("push/subscribe")
    Timeout(110)]
    /**
     * The topic is sent only when it is non-null. app_type is "android" unless the caller passes
     * another value.
     */
    fun pushSubscribe(@Field("token") token: String,
                      @Field("topic") topic: PushTopic? = null,
                      @Field("app_type") appType: String = "android",
                      @FieldMap params: Map<String, String> = SchoolMealsHelper.defaultParams
    ): Call<BaseResponse>

    @[
    FormUrlEncoded
    POST("auth/change_login_and_pass")
    Timeout(108)]
    fun updateCredentials(@Field("newName") newName: String,
                          @Field("newPass") newPass: String,
                          @FieldMap params: Map<String, String> = SchoolMealsHelper.defaultParams
    ): Call<BaseResponse>

    @[
    FormUrlEncoded
    POST("data/pass_history/2")
    Timeout(100)]
    /**
     * The path includes the "/2" segment, and findAnnotation matches the URI against this whole
     * string. The learnerId Long is sent as its decimal text.
     */
    fun getCheckpoints(@Field("dateFrom") dateFrom: String,
                       @Field("dateTo") dateTo: String,
                       @Field("learnerId") learnerId: Long,
                       @FieldMap params: Map<String, String> = SchoolMealsHelper.defaultParams
    ): Call<CheckpointResponse>

    @[
    FormUrlEncoded
    POST("news/read_all_news")]
    fun readAllNews(@FieldMap params: Map<String, String> = SchoolMealsHelper.defaultParams
    ): Call<BaseResponse>

    @[
    FormUrlEncoded
    POST("data/push_history")
    Timeout(113)]
    /**
     * The date strings are sent exactly as given. Their format is left to the caller, which is
     * also the case for getOperHistory, getEducHistory, getMeals and getCheckpoints.
     */
    fun getPushHistory(@Field("dateFrom") dateFrom: String,
                       @Field("dateTo") dateTo: String,
                       @FieldMap params: Map<String, String> = SchoolMealsHelper.defaultParams
    ): Call<PushHistoryResponse>
}
