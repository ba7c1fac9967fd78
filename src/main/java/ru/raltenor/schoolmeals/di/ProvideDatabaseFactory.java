/*
 * Produces the SchoolMealsRoom database object. Each get fetches the Application from its provider
 * and passes it to module.provideDatabase, and Preconditions.checkNotNull rejects a null result
 * with NullPointerException.
 */
package ru.raltenor.schoolmeals.di;

import android.app.Application;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.raltenor.schoolmeals.service.db.SchoolMealsRoom;

public final class ProvideDatabaseFactory implements Factory<SchoolMealsRoom> {
    private final AppModule module;

    private final Provider<Application> applicationProvider;

    public ProvideDatabaseFactory(AppModule module,
                                  Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public SchoolMealsRoom get() {
        // Every call goes back to module.provideDatabase, so any reuse of one database instance
        // depends on that method or on a scoping wrapper around this factory.
        return provideDatabase(module, applicationProvider.get());
    }

    /**
     * Wraps the module and provider without calling either of them.
     */
    public static ProvideDatabaseFactory create(AppModule module,
                                                Provider<Application> applicationProvider) {
        return new ProvideDatabaseFactory(module, applicationProvider);
    }

    public static SchoolMealsRoom provideDatabase(AppModule instance, Application context) {
        return Preconditions.checkNotNull(instance.provideDatabase(context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
