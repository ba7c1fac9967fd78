/*
 * Scales for money amounts, each pairing a multiplier of 1, 1000 or 1,000,000 with the string
 * resource id of its short label.
 */
package ru.raltenor.core.util;

import lib.core.res.StringRes;

public enum CurrencyUtils$Amount {

		UNITS(1, StringRes.curr_units_short),

		THOUSANDS(1000, StringRes.curr_thousands_short),

		MILLIONS(1000000, StringRes.curr_millions_short);

	public final int quantity;

	public final int labelResId;

	private CurrencyUtils$Amount(final int multiplier, final int labelResId) {
		this.quantity = multiplier;
		this.labelResId = labelResId;
	}

}
