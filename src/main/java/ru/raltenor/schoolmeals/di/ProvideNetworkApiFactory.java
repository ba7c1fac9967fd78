/*
 * Produces the RestApiClient. Each get takes the Application from its provider and hands it to
 * module.provideNetworkApi, and checkNotNull turns a null result into a NullPointerException.
 */
package ru.raltenor.schoolmeals.di;

import android.app.Application;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.raltenor.schoolmeals.service.api.RestApiClient;

public final class ProvideNetworkApiFactory implements Factory<RestApiClient> {
    private final AppModule module;

    private final Provider<Application> applicationProvider;

    public ProvideNetworkApiFactory(AppModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public RestApiClient get() {
        // The factory holds no cached client, so each get asks the module again.
        return provideNetworkApi(module, applicationProvider.get());
    }

    public static ProvideNetworkApiFactory create(AppModule module,
                                                  Provider<Application> applicationProvider) {
        return new ProvideNetworkApiFactory(module, applicationProvider);
    }

    /**
     * Callers that already hold an Application can use this static form directly, without a
     * provider.
     */
    public static RestApiClient provideNetworkApi(AppModule instance, Application context) {
        return Preconditions.checkNotNull(instance.provideNetworkApi(context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
