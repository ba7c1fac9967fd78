/*
 * Injects a CardToCardRepository into a TransactionInfoViewModel by writing its repository field
 * directly.
 */
package ru.raltenor.schoolmeals.ui.card2card.fragment.transactioninfo;

import ru.raltenor.schoolmeals.service.api.CardToCardRepository;

public final class TransactionInfoViewModelBinder {

	public static void setRepository(TransactionInfoViewModel viewModel, CardToCardRepository repository) {
		viewModel.repository = repository;
	}
}
