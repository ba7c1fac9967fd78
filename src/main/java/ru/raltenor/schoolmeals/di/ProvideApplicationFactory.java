/*
 * Supplies the Application held by AppModule. get and the static provideApplication both call
 * module.provideApplication, and Preconditions.checkNotNull throws NullPointerException on a null
 * result.
 */
package ru.raltenor.schoolmeals.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideApplicationFactory implements Factory<Application> {
    private final AppModule module;

    public ProvideApplicationFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public Application get() {
        return provideApplication(module);
    }

    /**
     * Each call builds a new factory around the given module.
     */
    public static ProvideApplicationFactory create(AppModule module) {
        return new ProvideApplicationFactory(module);
    }

    public static Application provideApplication(AppModule instance) {
        return Preconditions.checkNotNull(instance.provideApplication(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
