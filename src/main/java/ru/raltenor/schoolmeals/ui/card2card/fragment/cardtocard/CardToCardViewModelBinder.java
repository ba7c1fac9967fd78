/*
 * Injects a CardToCardRepository into a CardToCardViewModel by writing its repository field
 * directly.
 */
package ru.raltenor.schoolmeals.ui.card2card.fragment.cardtocard;

import ru.raltenor.schoolmeals.service.api.CardToCardRepository;

public final class CardToCardViewModelBinder {

	public static void setRepository(CardToCardViewModel viewModel, CardToCardRepository repository) {
		viewModel.repository = repository;
	}
}
