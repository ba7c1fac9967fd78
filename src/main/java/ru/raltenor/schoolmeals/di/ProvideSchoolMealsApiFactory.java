/*
 * Produces the SchoolMealsRetrofit API object. Each get resolves the Application and then the
 * AppPreferences from their providers and passes both to module.provideSchoolMealsApi.
 * Preconditions.checkNotNull then throws NullPointerException if the module returns null.
 */
package ru.raltenor.schoolmeals.di;

import android.app.Application;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.raltenor.schoolmeals.service.AppPreferences;
import ru.raltenor.schoolmeals.service.api.SchoolMealsRetrofit;

public final class ProvideSchoolMealsApiFactory implements Factory<SchoolMealsRetrofit> {
    private final AppModule module;

    private final Provider<Application> applicationProvider;

    /**
     * Supplies the AppPreferences that is passed on as the sessionStorage argument.
     */
    private final Provider<AppPreferences> sessionStorageProvider;

    public ProvideSchoolMealsApiFactory(AppModule module,
                                        Provider<Application> applicationProvider,
                                        Provider<AppPreferences> sessionStorageProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.sessionStorageProvider = sessionStorageProvider;
    }

    @Override
    public SchoolMealsRetrofit get() {
        // The Application provider is queried before the preferences provider on every call. No
        // value is cached, so the providers decide whether instances are reused.
        return provideSchoolMealsApi(module, applicationProvider.get(), sessionStorageProvider.get());
    }

    /**
     * Stores the module and both providers; none of them is invoked until get.
     */
    public static ProvideSchoolMealsApiFactory create(AppModule module,
                                                      Provider<Application> applicationProvider,
                                                      Provider<AppPreferences> sessionStorageProvider) {
        return new ProvideSchoolMealsApiFactory(module, applicationProvider, sessionStorageProvider);
    }

    /**
     * The static form takes ready values in the same order as get: module, context, then session
     * storage.
     */
    public static SchoolMealsRetrofit provideSchoolMealsApi(AppModule instance,
                                                            Application context, AppPreferences sessionStorage) {
        return Preconditions.checkNotNull(instance.provideSchoolMealsApi(context, sessionStorage), "Cannot return null from a non-@Nullable @Provides method");
    }
}
