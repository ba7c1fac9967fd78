/*
 * Hides and restores menu items when the host uses the Raltenor theme, following the host's
 * options-menu visibility flag. While the menu is hidden, each prepare snapshots every item's
 * visibility into the list, hides all items and turns off the action bar's custom view and logo.
 * Once the menu is visible again, the snapshot is applied back by index and cleared, and the
 * custom view and logo are re-enabled. onCreateView invalidates the activity's menu so this runs
 * for the new fragment, and subclasses adjust the menu in onPostPrepareOptionsMenu before this
 * step.
 */
package ru.raltenor.discounts.ux.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;

import java.util.LinkedList;

import ru.raltenor.discounts.ui.widget.CompatibilityBridgeShort;

public abstract class BaseFragmentOptionsMenu extends BaseFragmentDataChecker {

    private LinkedList<Boolean> visibleStatusMenuItems = new LinkedList<Boolean>();

    /**
     * Example: items showing [true, false, true] when the menu is hidden are stored and all set
     * invisible. When the menu shows again, items 0 to 2 get those values back. Extra entries
     * beyond menu.size() are ignored, and an empty list leaves the items unchanged.
     */
    public static void onPrepareOptionsMenuActionBar(Menu menu, CompatibilityBridgeShort compatibilityBridge, LinkedList<Boolean> visibleStatusMenuItems) {
        if (!isThemeRaltenor(compatibilityBridge))
            return;

        ActionBar actionBar = compatibilityBridge.getSupportActionBar();
        if (compatibilityBridge.isVisibleOptionsMenu()) {
            for (int i = 0; i < visibleStatusMenuItems.size() && i < menu.size(); i++)
                menu.getItem(i).setVisible(visibleStatusMenuItems.get(i));
            visibleStatusMenuItems.clear();
            setABViewsVisibility(actionBar, true);
        } else {
            visibleStatusMenuItems.clear();
            for (int i = 0; i < menu.size(); i++) {
                boolean isVisible = menu.getItem(i).isVisible();
                visibleStatusMenuItems.add(isVisible);
                menu.getItem(i).setVisible(false);
            }
            setABViewsVisibility(actionBar, false);
        }
    }

    private static boolean hasCustomView(ActionBar actionBar) {
        if (actionBar != null) {
            View customView = actionBar.getCustomView();
            return customView != null;
        } else {
            return false;
        }
    }

    private static boolean isThemeRaltenor(CompatibilityBridgeShort compatibilityBridge) {
        if (compatibilityBridge == null)
            return false;

        return compatibilityBridge.isThemeRaltenor();
    }

    /**
     * Custom view and logo are toggled only when the action bar exists and has a custom view.
     */
    private static void setABViewsVisibility(ActionBar actionBar, boolean isVisible) {
        if (!hasCustomView(actionBar))
            return;

        actionBar.setDisplayShowCustomEnabled(isVisible);
        actionBar.setDisplayUseLogoEnabled(isVisible);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        //применяем для ActionBar
        getActivity().supportInvalidateOptionsMenu();

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        onPostPrepareOptionsMenu(menu);

        // Requires the host activity to implement CompatibilityBridgeShort, otherwise the cast
        // throws ClassCastException.
        onPrepareOptionsMenuActionBar(menu, (CompatibilityBridgeShort) getActivity(), visibleStatusMenuItems);
    }

    public void onPostPrepareOptionsMenu(Menu menu) {
        // nop
    }
}
