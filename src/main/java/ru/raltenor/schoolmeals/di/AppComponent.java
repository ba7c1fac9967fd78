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

public interface AppComponent {

    void injectTransactionInfoViewModel(@NotNull TransactionInfoViewModel viewModel);
    void injectCheckpointViewModel(@NotNull CheckpointViewModel viewModel);
    void injectCardToCardViewModel(@NotNull CardToCardViewModel viewModel);
    void injectTransactionStatusViewModel(@NotNull TransactionStatusViewModel viewModel);
    void injectPushHistoryViewModel(@NotNull PushHistoryViewModel viewModel);
    void injectOperHistoryViewModel(@NotNull OperHistoryViewModel viewModel);
    void injectAdditionalEducationViewModel(@NotNull AdditionalEducationViewModel viewModel);
    void injectAppViewModel(@NotNull ChildViewModel viewModel);
    void injectMealViewModel(@NotNull MealViewModel viewModel);
    void injectFirebaseViewModel(@NotNull FirebaseViewModel viewModel);
    void injectInfoViewModel(@NotNull InfoViewModel viewModel);
    void injectIntroViewModel(@NotNull UserViewModel viewModel);
    void injectMessagingService(@NotNull SMMessagingService smMessagingService);
    void injectConfigDsl(@NotNull ContextHolder chart);
    void injectNewsViewModel(@NotNull NewsViewModel viewModel);
    void injectMenuViewModel(@NotNull MenuViewModel viewModel);
    void injectCreditCardViewModel(@NotNull CreditCardViewModel viewModel);
    void injectConfirmationViewModel(@NotNull ConfirmationViewModel viewModel);
    void injectSettingsViewModel(@NotNull SettingsViewModel viewModel);
}
