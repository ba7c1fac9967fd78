package ru.raltenor.discounts.ui;

import android.view.MenuItem;
import android.view.View;

/**
 * Всплывающее меню действий модуля карт; пункты строятся по одному MenuItem.
 */
public class CustomActionBarMenu extends ru.raltenor.maps.ui.CustomActionBarMenu {

    public interface MenuViewBinder {
        View getView(MenuItem menuItem);
    }

    public void addViewBinder(final MenuViewBinder binder) {
        addViewBinder((menuItem, inflater) -> binder.getView(menuItem));
    }
}
