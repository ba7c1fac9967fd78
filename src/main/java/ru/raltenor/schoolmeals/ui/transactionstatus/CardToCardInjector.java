/*
 * Assigns the given CardToCardRepository to the repository field of a TransactionStatusViewModel;
 * nothing else is set.
 */
package ru.raltenor.schoolmeals.ui.transactionstatus;

import ru.raltenor.schoolmeals.service.api.CardToCardRepository;

public final class CardToCardInjector {
    public static void injectRepository(TransactionStatusViewModel object, CardToCardRepository object_) {
        object.repository = object_;
    }
}
