/*
 * Host callbacks for widgets: a location-permission check with a follow-up runnable, theme and
 * options-menu flags, and the action bar.
 */
package ru.raltenor.discounts.ui.widget;

import androidx.appcompat.app.ActionBar;

public interface CompatibilityBridgeShort {
    public void checkLocationPermission(Runnable runnable);

    public boolean isThemeRaltenor();
    public boolean isVisibleOptionsMenu();
    public ActionBar getSupportActionBar();
}
