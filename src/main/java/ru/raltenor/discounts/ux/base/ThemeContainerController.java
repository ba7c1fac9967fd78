/*
 * Stores the id passed to setTheme and reports whether it equals the Theme_RaltenorIb style;
 * isBackThemeBackWithinMenu returns true in every case.
 */
package ru.raltenor.discounts.ux.base;

import ru.raltenor.discounts.R;

public class ThemeContainerController implements ThemeContainer {

	private int themeResId;

	@Override
	public boolean isThemeRaltenor() {
		return R.style.Theme_RaltenorIb == themeResId;
	}

	@Override
	public void setTheme(int themeResId) {
		this.themeResId = themeResId;
	}

	@Override
	public boolean isBackThemeBackWithinMenu() {
		return true;
	}
}
