/*
 * Produces the AppPreferences session storage. Each get takes the Application from its provider
 * and passes it to module.provideSessionStorage, and a null result makes checkNotNull throw
 * NullPointerException.
 */
package ru.raltenor.schoolmeals.di;

import android.app.Application;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.raltenor.schoolmeals.service.AppPreferences;

public final class ProvideSessionStorageFactory implements Factory<AppPreferences> {
    private final AppModule module;

    private final Provider<Application> applicationProvider;

    public ProvideSessionStorageFactory(AppModule module,
                                        Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public AppPreferences get() {
        // Nothing is cached here, so every get reaches the module again. A single shared instance
        // depends on the module or on a scope around this factory.
        return provideSessionStorage(module, applicationProvider.get());
    }

    /**
     * Only wraps its arguments; the Application is not resolved until get.
     */
    public static ProvideSessionStorageFactory create(AppModule module,
                                                      Provider<Application> applicationProvider) {
        return new ProvideSessionStorageFactory(module, applicationProvider);
    }

    /**
     * Static entry point for callers that already have the Application; it applies the same
     * non-null check as get.
     */
    public static AppPreferences provideSessionStorage(AppModule instance,
            Application application) {
        return Preconditions.checkNotNull(instance.provideSessionStorage(application), "Cannot return null from a non-@Nullable @Provides method");
    }
}
