/*
 * Maps each LoyaltyStatus ordinal to a switch case number: ENABLED 1, DISABLED 2, NOT_AVAILABLE 3.
 * Any other constant maps to 0.
 */
package ru.raltenor.schoolmeals.ui;

import ru.raltenor.schoolmeals.viewmodel.LoyaltyStatus;

public final class LoyaltyStatusMappings {

	public static final int[] $EnumSwitchMapping$0 = new int[LoyaltyStatus.values().length];

	static {
		$EnumSwitchMapping$0[LoyaltyStatus.ENABLED.ordinal()] = 1;
		$EnumSwitchMapping$0[LoyaltyStatus.DISABLED.ordinal()] = 2;
		$EnumSwitchMapping$0[LoyaltyStatus.NOT_AVAILABLE.ordinal()] = 3;
	}
}
