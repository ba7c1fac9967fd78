package ru.raltenor.core.util;

import lib.core.res.StringRes;

public enum CurrencyUtils$Currency {

	/**
	 * name is the comparison key and displayName the shown code. RUR displays as RUB, and the
	 * others are unchanged.
	 */
	RUR("RUR", "RUB", StringRes.curr_rur_str),
	USD("USD", "USD", StringRes.curr_usd_str),
	EUR("EUR", "EUR", StringRes.curr_eur_str);

	String name; // constant name for compare
	String displayName; // name to display
	int humanNameResId; // human readable name resource id

	CurrencyUtils$Currency(final String name, final String displayName, final int humanNameResId) {
		this.name = name;
		this.displayName = displayName;
		this.humanNameResId = humanNameResId;
	}

}
