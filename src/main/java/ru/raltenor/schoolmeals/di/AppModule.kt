/*
 * Provider methods that build the app's shared objects: the Room database, the REST client, the
 * Retrofit API, the preferences store and the card-to-card repository. DaggerAppComponent wraps
 * each method so it runs at most once per component, passing in the application and the objects it
 * depends on.
 */
package ru.raltenor.schoolmeals.di

import android.app.Application
import androidx.core.content.ContextCompat
import androidx.room.Room
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ru.raltenor.schoolmeals.service.AppPreferences
import ru.raltenor.schoolmeals.service.api.CardToCardRepository
import ru.raltenor.schoolmeals.service.api.GsonPostProcessing
import ru.raltenor.schoolmeals.service.api.ProgressInterceptor
import ru.raltenor.schoolmeals.service.api.RestApiClient
import ru.raltenor.schoolmeals.service.api.SchoolMealsRetrofit
import ru.raltenor.schoolmeals.service.db.SchoolMealsRoom

class AppModule(private val app: Application) {

    fun provideApplication(): Application = app

    /**
     * allowMainThreadQueries lets Room run queries on the main thread instead of throwing; the
     * database file name is fixed, so every build shares the same file.
     */
    fun provideDatabase(context: Application): SchoolMealsRoom =
        Room.databaseBuilder(context, SchoolMealsRoom::class.java, "school_meals.db").allowMainThreadQueries().build()

    fun provideNetworkApi(context: Application): RestApiClient = RestApiClient(context)

    fun provideSchoolMealsApi(context: Application, sessionStorage: AppPreferences): SchoolMealsRetrofit {
        // Sets the static defaultParams, replacing any earlier map. It reads deviceUuid from the
        // preferences store, which must therefore be built first.
        SchoolMealsRetrofit.defaultParams = hashMapOf("uid" to sessionStorage.deviceUuid)
        // The date format has no time-zone part, so a value such as 2020-01-05T08:30:00 is parsed
        // in the device's default zone.
        val gson = GsonBuilder().registerTypeAdapterFactory(GsonPostProcessing()).setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create()
        return Retrofit.Builder()
            .baseUrl(System.getProperty("schoolmeals.api.url", "https://api.example/SchoolJournalMobile/REST/")!!)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(OkHttpClient.Builder().addInterceptor(ProgressInterceptor()).build())
            .callbackExecutor(ContextCompat.getMainExecutor(context)) // as Retrofit does on a device (the JVM under Robolectric would answer on OkHttp's threads)
            .build()
            .create(SchoolMealsRetrofit::class.java)
    }

    fun provideSessionStorage(application: Application): AppPreferences = AppPreferences(application)

    /**
     * The repository talks to the server through RestApiClient, not through the Retrofit API built
     * above.
     */
    fun provideCardToCardRepository(sessionStorage: AppPreferences, restApiClient: RestApiClient): CardToCardRepository =
        CardToCardRepository(sessionStorage, restApiClient)
}
