/*
 * Assigns the given CardToCardRepository to the repository field of a CreditCardViewModel; nothing
 * else is set.
 */
package ru.raltenor.schoolmeals.ui.widgets.creditcard;

import ru.raltenor.schoolmeals.service.api.CardToCardRepository;

public final class CreditCardViewModelInjector {
    public static void injectRepository(CreditCardViewModel object, CardToCardRepository object_) {
        object.repository = object_;
    }
}
