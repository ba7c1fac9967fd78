/*
 * Declares the member-injection entry points of the app's dependency graph. Each of the nineteen
 * inject overloads takes one object and fills its injectable members from the graph. Most targets
 * are view models, along with a messaging service and a ContextHolder. An object must be passed
 * through its matching overload before it uses any member that is supplied this way.
 */
package ru.raltenor.schoolmeals.di;

import org.jetbrains.annotations.NotNull;

import ru.raltenor.schoolmeals.service.SMMessagingService;
import ru.raltenor.schoolmeals.dsl.ContextHolder;
import ru.raltenor.schoolmeals.ui.card2card.fragment.cardtocard.CardToCardViewModel;
import ru.raltenor.schoolmeals.ui.card2card.fragment.transactioninfo.TransactionInfoViewModel;
import ru.raltenor.schoolmeals.ui.news.NewsViewModel;
import ru.raltenor.schoolmeals.ui.transactionstatus.TransactionStatusViewModel;
import ru.raltenor.schoolmeals.ui.widgets.confirmation.ConfirmationViewModel;
import ru.raltenor.schoolmeals.ui.widgets.creditcard.CreditCardViewModel;
import ru.raltenor.schoolmeals.viewmodel.AdditionalEducationViewModel;
import ru.raltenor.schoolmeals.viewmodel.ChildViewModel;
import ru.raltenor.schoolmeals.viewmodel.CheckpointViewModel;
import ru.raltenor.schoolmeals.viewmodel.FirebaseViewModel;
import ru.raltenor.schoolmeals.viewmodel.InfoViewModel;
import ru.raltenor.schoolmeals.viewmodel.MealViewModel;
import ru.raltenor.schoolmeals.viewmodel.MenuViewModel;
import ru.raltenor.schoolmeals.viewmodel.OperHistoryViewModel;
import ru.raltenor.schoolmeals.viewmodel.PushHistoryViewModel;
import ru.raltenor.schoolmeals.viewmodel.SettingsViewModel;
import ru.raltenor.schoolmeals.viewmodel.UserViewModel;

/**
 * The overload is chosen at compile time from the argument's declared type, so callers pass their
 * concrete class, as inject(this) from inside NewsViewModel does. A variable typed as a shared
 * supertype matches no overload and does not compile.
 */
public interface AppComponent {

    void inject(@NotNull TransactionInfoViewModel viewModel);
    void inject(@NotNull CheckpointViewModel viewModel);
    void inject(@NotNull CardToCardViewModel viewModel);
    void inject(@NotNull TransactionStatusViewModel viewModel);
    void inject(@NotNull PushHistoryViewModel viewModel);
    void inject(@NotNull OperHistoryViewModel viewModel);
    void inject(@NotNull AdditionalEducationViewModel viewModel);
    void inject(@NotNull ChildViewModel viewModel);
    void inject(@NotNull MealViewModel viewModel);
    void inject(@NotNull FirebaseViewModel viewModel);
    void inject(@NotNull InfoViewModel viewModel);
    void inject(@NotNull UserViewModel viewModel);
    void inject(@NotNull SMMessagingService smMessagingService);
    void inject(@NotNull ContextHolder chart);
    void inject(@NotNull NewsViewModel viewModel);
    void inject(@NotNull MenuViewModel viewModel);
    void inject(@NotNull CreditCardViewModel viewModel);
    void inject(@NotNull ConfirmationViewModel viewModel);
    void inject(@NotNull SettingsViewModel viewModel);
}
