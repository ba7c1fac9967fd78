/*
 * Produces a CardToCardRepository from AppModule. Each get pulls the preferences and the REST
 * client from their providers, in that order, and passes both to
 * module.provideCardToCardRepository. That method must not return null.
 */
package ru.raltenor.schoolmeals.di;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.raltenor.schoolmeals.service.AppPreferences;
import ru.raltenor.schoolmeals.service.api.CardToCardRepository;
import ru.raltenor.schoolmeals.service.api.RestApiClient;

public final class ProvideCardToCardRepositoryFactory implements Factory<CardToCardRepository> {
    private final AppModule module;

    /**
     * Supplies the AppPreferences that is passed on as the sessionStorage argument.
     */
    private final Provider<AppPreferences> sessionStorageProvider;

    private final Provider<RestApiClient> restApiClientProvider;

    public ProvideCardToCardRepositoryFactory(AppModule module,
                                              Provider<AppPreferences> sessionStorageProvider,
                                              Provider<RestApiClient> restApiClientProvider) {
        this.module = module;
        this.sessionStorageProvider = sessionStorageProvider;
        this.restApiClientProvider = restApiClientProvider;
    }

    @Override
    public CardToCardRepository get() {
        // The providers are queried on every get. Whether instances are shared therefore depends
        // on how those providers and the module behave, since the factory adds no caching.
        return provideCardToCardRepository(module, sessionStorageProvider.get(), restApiClientProvider.get());
    }

    /**
     * The static form accepts the dependencies directly. A null repository makes checkNotNull
     * throw NullPointerException with the fixed message.
     */
    public static CardToCardRepository provideCardToCardRepository(AppModule instance,
                                                                   AppPreferences sessionStorage, RestApiClient restApiClient) {
        return Preconditions.checkNotNull(instance.provideCardToCardRepository(sessionStorage, restApiClient), "Cannot return null from a non-@Nullable @Provides method");
    }
}
