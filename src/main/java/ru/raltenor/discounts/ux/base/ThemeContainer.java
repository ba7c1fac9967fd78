/*
 * Lets a holder record a theme resource id and answer theme questions.
 */
package ru.raltenor.discounts.ux.base;

public interface ThemeContainer {
	public void setTheme(int themeResId);
	public boolean isThemeRaltenor();
	public boolean isBackThemeBackWithinMenu();
}
