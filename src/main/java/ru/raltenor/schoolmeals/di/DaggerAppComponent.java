/*
 * Dependency component built from an AppModule. Each module method is wrapped in a DoubleCheck
 * provider, so an object is built lazily on its first get and then reused for the component's
 * lifetime. The inject methods hand those shared objects to view models, a messaging service and a
 * context holder through static injector helpers. Several targets receive the same instance, so
 * state kept in the preferences store, API client, database or repository is shared between them.
 * Build a component only through Builder, which requires an AppModule.
 */
package ru.raltenor.schoolmeals.di;

import android.app.Application;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import ru.raltenor.schoolmeals.dsl.ContextHolder;
import ru.raltenor.schoolmeals.service.AppPreferences;
import ru.raltenor.schoolmeals.service.MessagingServices;
import ru.raltenor.schoolmeals.service.SMMessagingService;
import ru.raltenor.schoolmeals.service.api.CardToCardRepository;
import ru.raltenor.schoolmeals.service.api.RestApiClient;
import ru.raltenor.schoolmeals.service.api.SchoolMealsRetrofit;
import ru.raltenor.schoolmeals.service.db.SchoolMealsRoom;
import ru.raltenor.schoolmeals.ui.card2card.fragment.cardtocard.CardToCardViewModel;
import ru.raltenor.schoolmeals.ui.card2card.fragment.cardtocard.CardToCardViewModelBinder;
import ru.raltenor.schoolmeals.ui.card2card.fragment.transactioninfo.TransactionInfoViewModel;
import ru.raltenor.schoolmeals.ui.card2card.fragment.transactioninfo.TransactionInfoViewModelBinder;
import ru.raltenor.schoolmeals.ui.news.NewsViewModel;
import ru.raltenor.schoolmeals.ui.news.NewsViewModelInjector;
import ru.raltenor.schoolmeals.ui.transactionstatus.CardToCardInjector;
import ru.raltenor.schoolmeals.ui.transactionstatus.TransactionStatusViewModel;
import ru.raltenor.schoolmeals.ui.widgets.confirmation.ConfirmationViewModel;
import ru.raltenor.schoolmeals.ui.widgets.confirmation.ConfirmationViewModelInjector;
import ru.raltenor.schoolmeals.ui.widgets.creditcard.CreditCardViewModel;
import ru.raltenor.schoolmeals.ui.widgets.creditcard.CreditCardViewModelInjector;
import ru.raltenor.schoolmeals.viewmodel.AdditionalEducationViewModel;
import ru.raltenor.schoolmeals.viewmodel.AdditionalEducationViewModelInjector;
import ru.raltenor.schoolmeals.viewmodel.CheckpointViewModel;
import ru.raltenor.schoolmeals.viewmodel.CheckpointViewModelInjector;
import ru.raltenor.schoolmeals.viewmodel.ChildViewModel;
import ru.raltenor.schoolmeals.viewmodel.FirebaseViewModel;
import ru.raltenor.schoolmeals.viewmodel.FirebaseViewModelInjector;
import ru.raltenor.schoolmeals.viewmodel.InfoViewModel;
import ru.raltenor.schoolmeals.viewmodel.InfoViewModelInjector;
import ru.raltenor.schoolmeals.viewmodel.MealViewModel;
import ru.raltenor.schoolmeals.viewmodel.MealViewModelInjector;
import ru.raltenor.schoolmeals.viewmodel.MenuViewModel;
import ru.raltenor.schoolmeals.viewmodel.MenuViewModelInjector;
import ru.raltenor.schoolmeals.viewmodel.OperHistoryViewModel;
import ru.raltenor.schoolmeals.viewmodel.OperHistoryViewModelInjector;
import ru.raltenor.schoolmeals.viewmodel.PushHistoryViewModel;
import ru.raltenor.schoolmeals.viewmodel.PushHistoryViewModelInjector;
import ru.raltenor.schoolmeals.viewmodel.ServiceInjector;
import ru.raltenor.schoolmeals.viewmodel.SettingsViewModel;
import ru.raltenor.schoolmeals.viewmodel.SettingsViewModelInjector;
import ru.raltenor.schoolmeals.viewmodel.UserViewModel;
import ru.raltenor.schoolmeals.viewmodel.UserViewModelInjector;

public final class DaggerAppComponent implements AppComponent {
    /**
     * Each provider field holds one DoubleCheck-wrapped module method, so repeated get calls
     * return the same object.
     */
    private final Provider<Application> provideApplicationProvider;

    private final Provider<AppPreferences> provideSessionStorageProvider;

    /**
     * Its first get builds the Retrofit client and also sets the static default request params.
     */
    private final Provider<SchoolMealsRetrofit> provideSchoolMealsApiProvider;

    private final Provider<SchoolMealsRoom> provideDatabaseProvider;

    private final Provider<RestApiClient> provideNetworkApiProvider;

    /**
     * One repository instance serves every card-to-card view model, the credit-card view model and
     * the confirmation view model.
     */
    private final Provider<CardToCardRepository> provideCardToCardRepositoryProvider;

    /**
     * Providers are created in dependency order, and each receives the providers it needs. Nothing
     * is built yet: for example, the Retrofit API, with its static uid parameter, is only created
     * when the first view model that needs it is injected.
     */
    private DaggerAppComponent(AppModule appModule) {
        this.provideApplicationProvider = DoubleCheck.provider(ProvideApplicationFactory.create(appModule));
        // Session storage depends on the application provider assigned just above.
        this.provideSessionStorageProvider = DoubleCheck.provider(ProvideSessionStorageFactory.create(appModule, provideApplicationProvider));
        // The API depends on both the application and the session storage, since the module reads
        // the device id from storage.
        this.provideSchoolMealsApiProvider = DoubleCheck.provider(ProvideSchoolMealsApiFactory.create(appModule, provideApplicationProvider, provideSessionStorageProvider));
        this.provideDatabaseProvider = DoubleCheck.provider(ProvideDatabaseFactory.create(appModule, provideApplicationProvider));
        this.provideNetworkApiProvider = DoubleCheck.provider(ProvideNetworkApiFactory.create(appModule, provideApplicationProvider));
        // The repository combines session storage with the REST client, so both must be assigned
        // first.
        this.provideCardToCardRepositoryProvider = DoubleCheck.provider(new ProvideCardToCardRepositoryFactory(appModule, provideSessionStorageProvider, provideNetworkApiProvider));
    }

    /**
     * Entry point for creating the component; see Builder for the required module.
     */
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(TransactionInfoViewModel viewModel) {
        // Gets the same repository instance as the other card-to-card screens.
        TransactionInfoViewModelBinder.setRepository(viewModel, provideCardToCardRepositoryProvider.get());
    }

    @Override
    public void inject(CheckpointViewModel viewModel) {
        // Dependencies are handed over through static helpers, in the order session storage, API,
        // then database. The first API get here builds Retrofit if nothing else has.
        CheckpointViewModelInjector.injectService(viewModel, provideSessionStorageProvider.get());
        CheckpointViewModelInjector.injectApi(viewModel, provideSchoolMealsApiProvider.get());
        CheckpointViewModelInjector.injectDatabase(viewModel, provideDatabaseProvider.get());
    }

    @Override
    public void inject(CardToCardViewModel viewModel) {
        CardToCardViewModelBinder.setRepository(viewModel, provideCardToCardRepositoryProvider.get());
    }

    @Override
    public void inject(TransactionStatusViewModel viewModel) {
        // Transaction status uses the CardToCardInjector helper but receives the same shared
        // repository.
        CardToCardInjector.injectRepository(viewModel, provideCardToCardRepositoryProvider.get());
    }

    @Override
    public void inject(PushHistoryViewModel viewModel) {
        // Gets the same storage, API and database instances as the other history and meal view
        // models.
        PushHistoryViewModelInjector.injectService(viewModel, provideSessionStorageProvider.get());
        PushHistoryViewModelInjector.injectApi(viewModel, provideSchoolMealsApiProvider.get());
        PushHistoryViewModelInjector.injectDatabase(viewModel, provideDatabaseProvider.get());
    }

    @Override
    public void inject(OperHistoryViewModel viewModel) {
        OperHistoryViewModelInjector.injectService(viewModel, provideSessionStorageProvider.get());
        OperHistoryViewModelInjector.injectApi(viewModel, provideSchoolMealsApiProvider.get());
        OperHistoryViewModelInjector.injectDatabase(viewModel, provideDatabaseProvider.get());
    }

    @Override
    public void inject(AdditionalEducationViewModel viewModel) {
        AdditionalEducationViewModelInjector.injectService(viewModel, provideSessionStorageProvider.get());
        AdditionalEducationViewModelInjector.injectApi(viewModel, provideSchoolMealsApiProvider.get());
        AdditionalEducationViewModelInjector.injectDatabase(viewModel, provideDatabaseProvider.get());
    }

    @Override
    public void inject(ChildViewModel viewModel) {
        // ChildViewModel receives only session storage, through the ServiceInjector helper.
        ServiceInjector.injectService(viewModel, provideSessionStorageProvider.get());
    }

    @Override
    public void inject(MealViewModel viewModel) {
        // Meal view model gets all three shared objects: storage, API and database.
        MealViewModelInjector.injectService(viewModel, provideSessionStorageProvider.get());
        MealViewModelInjector.injectApi(viewModel, provideSchoolMealsApiProvider.get());
        MealViewModelInjector.injectDatabase(viewModel, provideDatabaseProvider.get());
    }

    @Override
    public void inject(FirebaseViewModel viewModel) {
        // Gets storage and API but no database.
        FirebaseViewModelInjector.injectService(viewModel, provideSessionStorageProvider.get());
        FirebaseViewModelInjector.injectApi(viewModel, provideSchoolMealsApiProvider.get());
    }

    @Override
    public void inject(InfoViewModel viewModel) {
        // Info view model gets storage and API but no database.
        InfoViewModelInjector.injectService(viewModel, provideSessionStorageProvider.get());
        InfoViewModelInjector.injectApi(viewModel, provideSchoolMealsApiProvider.get());
    }

    @Override
    public void inject(UserViewModel viewModel) {
        // UserViewModel gets the same storage instance as every other target, so preferences
        // written there are visible to them all.
        UserViewModelInjector.injectService(viewModel, provideSessionStorageProvider.get());
        UserViewModelInjector.injectApi(viewModel, provideSchoolMealsApiProvider.get());
        UserViewModelInjector.injectDatabase(viewModel, provideDatabaseProvider.get());
    }

    @Override
    public void inject(SMMessagingService smMessagingService) {
        // The messaging service is passed to MessagingServices together with the shared session
        // storage.
        MessagingServices.setListener(smMessagingService, provideSessionStorageProvider.get());
    }

    @Override
    public void inject(ContextHolder chart) {
        // Receives the application object directly through a setter, rather than through an
        // injector helper.
        chart.setApplication(provideApplicationProvider.get());
    }

    @Override
    public void inject(NewsViewModel viewModel) {
        // News needs only the API.
        NewsViewModelInjector.injectApi(viewModel, provideSchoolMealsApiProvider.get());
    }

    @Override
    public void inject(MenuViewModel viewModel) {
        // Menu needs only the API.
        MenuViewModelInjector.injectApi(viewModel, provideSchoolMealsApiProvider.get());
    }

    @Override
    public void inject(CreditCardViewModel viewModel) {
        // Shares the single card-to-card repository.
        CreditCardViewModelInjector.injectRepository(viewModel, provideCardToCardRepositoryProvider.get());
    }

    @Override
    public void inject(ConfirmationViewModel viewModel) {
        // Shares the single card-to-card repository.
        ConfirmationViewModelInjector.injectRepository(viewModel, provideCardToCardRepositoryProvider.get());
    }

    @Override
    public void inject(SettingsViewModel viewModel) {
        // Settings gets storage and API but no database.
        SettingsViewModelInjector.injectService(viewModel, provideSessionStorageProvider.get());
        SettingsViewModelInjector.injectApi(viewModel, provideSchoolMealsApiProvider.get());
    }

    /**
     * Collects the one required module before the component is created.
     */
    public static final class Builder {
        private AppModule appModule;

        private Builder() {
        }

        public Builder appModule(AppModule appModule) {
            // A null module fails here at once with a NullPointerException instead of later during
            // build.
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }

        public AppComponent build() {
            // Throws IllegalStateException if appModule was never called.
            Preconditions.checkBuilderRequirement(appModule, AppModule.class);
            return new DaggerAppComponent(appModule);
        }
    }
}
