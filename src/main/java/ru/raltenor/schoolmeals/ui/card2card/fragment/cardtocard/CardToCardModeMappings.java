/*
 * Maps each CardToCardViewModel.ModeType ordinal to a switch case number: NEW_CARD 1, SAVED_CARDS
 * 2, ONLY_NEW_CARD 3. Other constants map to 0.
 */
package ru.raltenor.schoolmeals.ui.card2card.fragment.cardtocard;

public final class CardToCardModeMappings {

	public static final int[] $EnumSwitchMapping$0 = new int[CardToCardViewModel.ModeType.values().length];

	static {
		$EnumSwitchMapping$0[CardToCardViewModel.ModeType.NEW_CARD.ordinal()] = 1;
		$EnumSwitchMapping$0[CardToCardViewModel.ModeType.SAVED_CARDS.ordinal()] = 2;
		$EnumSwitchMapping$0[CardToCardViewModel.ModeType.ONLY_NEW_CARD.ordinal()] = 3;
	}
}
