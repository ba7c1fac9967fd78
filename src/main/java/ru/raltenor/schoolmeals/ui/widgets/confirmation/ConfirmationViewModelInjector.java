/*
 * Assigns the given CardToCardRepository to the repository field of a ConfirmationViewModel; no
 * other field is touched.
 */
package ru.raltenor.schoolmeals.ui.widgets.confirmation;

import ru.raltenor.schoolmeals.service.api.CardToCardRepository;

public final class ConfirmationViewModelInjector {
    public static void injectRepository(ConfirmationViewModel object, CardToCardRepository object_) {
        object.repository = object_;
    }
}
