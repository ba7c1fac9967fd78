/*
 * Replaces a fragment's overflow menu with a CustomActionBarMenu popup. When the options menu is
 * created, the fragment fills a private MenuBuilder (topMenu) through the CustomPopupMenuActions
 * callbacks. Items that ask to be action buttons are copied into the real action bar menu and
 * hidden in topMenu, and the rest make up the popup's content. The popup opens when the menu_more
 * item is selected. The popup is created lazily and kept in one field; the lifecycle methods
 * attach the fragment to it, detach it, or close it.
 */
package ru.raltenor.maps.base.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.core.content.ContextCompat;

import androidx.core.view.MenuItemCompat;

import app.fragment.base.NavigationFragment;

import ru.raltenor.maps.R;
import ru.raltenor.maps.ui.CustomActionBarMenu;
import ru.raltenor.maps.ui.CustomMenuInflater;
import ru.raltenor.utils.Logger;

public class CustomPopupMenuController {
    private static final String TAG = CustomPopupMenuController.class.getSimpleName();

    /**
     * Callbacks the host fragment must implement; the constructor casts the fragment to this type.
     */
    public interface CustomPopupMenuActions {
        void onCreateActionBarOptionsMenu(Menu topMenu, MenuInflater inflater);

        // В этом методе фрагмент может как добавить свои пукты меню пользователю
        // с помощью MenuItem.setVisible(true), так и скрыть ненужные
        // с помощью MenuItem.setVisible(false)
        void onPostPrepareOptionsMenu(Menu topMenu);
    }

    private NavigationFragment fragment;
    private CustomPopupMenuActions actions;
    private CustomActionBarMenu customMenuPopup;
    /**
     * Null until onCreateOptionsMenu passes its checks, then replaced by a fresh MenuBuilder on
     * each such call.
     */
    private Menu topMenu = null;

    /**
     * Throws ClassCastException if the fragment does not implement CustomPopupMenuActions.
     */
    public CustomPopupMenuController(NavigationFragment fragment) {
        this.fragment = fragment;
        this.actions = (CustomPopupMenuActions) fragment;
    }

    /**
     * Needs topMenu to be built already; it is only called from onCreateOptionsMenu after
     * initNativeMenu.
     */
    private void addFromTopMenuToCurrentMenu(Menu moreMenu) {
        if (topMenu.size() <= 0) {
            return;
        }
        for (int i = 0; i < topMenu.size(); ++i) {
            final MenuItem currentItem = topMenu.getItem(i);
            // The cast holds because items added to a MenuBuilder are MenuItemImpl instances.
            MenuItemImpl item = (MenuItemImpl) currentItem;
            if (item.requestsActionButton()) {
                addToMenu(moreMenu, currentItem, true);
                // Hiding the original keeps it out of the popup and out of
                // topMenu.hasVisibleItems(), which decides whether the more button is shown.
                currentItem.setVisible(false);//скрываем его с главно меню
            }
        }
    }

    /**
     * Copies group, id, order, title, visibility, checkable and checked state, enabled state, icon
     * and action view into a new item of menuTo; null arguments are ignored.
     */
    private void addToMenu(Menu menuTo, MenuItem itemFrom, boolean fromSearch) {
        if (menuTo == null || itemFrom == null) {
            return;
        }
        final MenuItem newMenuItem = menuTo.add(itemFrom.getGroupId(), itemFrom.getItemId(), itemFrom
                .getOrder(), itemFrom.getTitle());

        newMenuItem.setVisible(itemFrom.isVisible());
        newMenuItem.setCheckable(itemFrom.isCheckable());
        newMenuItem.setChecked(itemFrom.isChecked());
        newMenuItem.setEnabled(itemFrom.isEnabled());
        newMenuItem.setIcon(itemFrom.getIcon());
        // The same action View object ends up on both items.
        MenuItemCompat.setActionView(newMenuItem, MenuItemCompat.getActionView(itemFrom));

        if (newMenuItem instanceof MenuItemImpl) {
            MenuItemImpl item = (MenuItemImpl) newMenuItem;
            item.setIsActionButton(fromSearch);
        }
        if (fromSearch) {
            // 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, so a copied item stays on the action bar
            // instead of going to the system overflow.
            MenuItemCompat.setShowAsAction(newMenuItem, 2);
        }
    }

    /**
     * The only place the popup is created; later calls reuse it until the controller itself is
     * discarded.
     */
    private CustomActionBarMenu getInstanceCustomMenuPopup() {
        if (customMenuPopup == null) {
            customMenuPopup = new CustomActionBarMenu();
        }
        return customMenuPopup;
    }

    /**
     * Lifecycle methods use this so they act only once a popup exists and while the fragment still
     * reports an options menu.
     */
    private boolean hasCustomPopupMenu() {
        return customMenuPopup != null && fragment.hasOptionsMenu();
    }

    /**
     * Lets a nested fragment with an empty menu still show the more button when its parent
     * LegalBaseMVPMenuFragment has visible items in its own top menu.
     */
    private boolean hasParentOptionsMenu() {
        if (!(fragment.getParentFragment() instanceof LegalBaseMVPMenuFragment)) {
            return false;
        }
        final Menu parentTopMenu = ((LegalBaseMVPMenuFragment) fragment.getParentFragment())
                .getTopMenu();
        return parentTopMenu != null && parentTopMenu.hasVisibleItems();
    }

    /**
     * Order matters: the post-prepare callback can show or hide items the create callback just
     * added. Callers must ensure getActivity() is non-null.
     */
    private void initNativeMenu() {
        CustomMenuInflater customMenuInflater = new CustomMenuInflater(fragment.getActivity());
        actions.onCreateActionBarOptionsMenu(topMenu, customMenuInflater);
        actions.onPostPrepareOptionsMenu(topMenu);
    }

    /**
     * Example: if topMenu holds two items and both requested action buttons, both are hidden,
     * hasVisibleItems is false, and the answer comes from the parent fragment.
     */
    private boolean isVisibleMoreItem() {
        if (topMenu == null) {
            return false;
        }
        if (topMenu.hasVisibleItems()) {
            return true;
        }
        return hasParentOptionsMenu();
    }

    /**
     * Does nothing if the menu has no menu_more item. Each visible pass replaces the popup's
     * show-status listener with one bound to this menu's item.
     */
    private void prepareMoreItem(Menu menu) {
        if (menu == null) {
            return;
        }
        MenuItem menuItem = menu.findItem(R.id.menu_more);
        if (menuItem == null) {
            return;
        }
        if (isVisibleMoreItem()) {
            menuItem.setVisible(true);
            CustomActionBarMenu.OnShowStatusChangedListener listener = new
                    MoreButtonOnShowStatusChangedListener(menuItem);
            getInstanceCustomMenuPopup().setOnShowStatusChangedListener(listener);
        } else {
            menuItem.setVisible(false);
        }
    }

    /**
     * Clearing first stops binders from piling up when onCreateOptionsMenu runs again. The two
     * binders split items by isCheckable, and items with submenus match neither.
     */
    private void setCustomMenuBinders() {
        if (customMenuPopup == null) {
            return;
        }
        getInstanceCustomMenuPopup().clearBindersList();
        getInstanceCustomMenuPopup().addViewBinder(new SimpleItemMenuViewBinder());
        getInstanceCustomMenuPopup().addViewBinder(new CheckboxItemMenuViewBinder());
    }

    /**
     * With no icon, the icon view is left in its layout's default state.
     */
    private void setIconToMenuItem(MenuItem item, View menuItemView) {
        if (item.getIcon() == null) {
            return;
        }
        ImageView iconView = (ImageView) menuItemView.findViewById(R.id.iv_MenuIcon);
        iconView.setImageDrawable(item.getIcon());
        iconView.setVisibility(View.VISIBLE);
    }

    /**
     * Showing is posted to the more button's view so it runs later; by then the fragment may have
     * paused, so needToShow checks again. Nothing happens if the activity has no menu_more view.
     */
    private void showCustomMenu() {
        if (fragment.getActivity() == null) {
            return;
        }
        final View menu = fragment.getActivity().findViewById(R.id.menu_more);
        if (menu != null) {
            menu.post(new Runnable() {
                private boolean needToShow() {
                    return fragment.isResumed() && getInstanceCustomMenuPopup() != null && !getInstanceCustomMenuPopup().isShow();
                }

                @Override
                public void run() {
                    if (needToShow()) {
                        getInstanceCustomMenuPopup().show(menu);
                    }
                }
            });
        }
    }

    public Menu getTopMenu() {
        return topMenu;
    }

    /**
     * Forwards the change only to an existing popup, so it never creates one.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (customMenuPopup == null) {
            return;
        }
        getInstanceCustomMenuPopup().onConfigurationChanged(newConfig);
    }

    /**
     * The menu starts switched off; the fragment must call setHasOptionsMenu(true) after this, or
     * onCreateOptionsMenu returns early.
     */
    public void onCreate(Bundle savedInstanceState) {
        fragment.setHasOptionsMenu(false);
    }

    /**
     * Steps run in order: build and fill topMenu, move action items out of it, attach the
     * fragment, and set the more button's visibility from what remains. Then install binders and
     * hand topMenu with the layout to the popup.
     */
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.debug(TAG, "onCreateOptionsMenu " + customMenuPopup);
        if (!fragment.hasOptionsMenu() || fragment.getActivity() == null) {
            return;
        }
        topMenu = new MenuBuilder(fragment.getActivity());
        initNativeMenu();

        addFromTopMenuToCurrentMenu(menu);

        getInstanceCustomMenuPopup().setFragment(fragment);

        prepareMoreItem(menu);

        setCustomMenuBinders();
        getInstanceCustomMenuPopup().init(topMenu, R.layout.raltenor_maps_menu_main_layout);
        getInstanceCustomMenuPopup().setOnCreateMenuCompleteListener(new
                CustomMenuOnCreateMenuCompleteListener());
    }

    /**
     * Closes the popup and drops its reference to the fragment.
     */
    public void onDestroy() {
        if (!hasCustomPopupMenu()) {
            return;
        }
        getInstanceCustomMenuPopup().close();
        getInstanceCustomMenuPopup().setFragment(null);
    }

    /**
     * Consumes only menu_more; every other id returns false.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_more) {
            showCustomMenu();
            return true;
        }
        return false;
    }

    /**
     * Closes the popup with hardClose and detaches the fragment; onResume attaches it again.
     */
    public void onPause() {
        if (!hasCustomPopupMenu()) {
            return;
        }
        getInstanceCustomMenuPopup().hardClose();
        getInstanceCustomMenuPopup().setFragment(null);
    }

    public void onResume() {
        if (!hasCustomPopupMenu()) {
            return;
        }
        getInstanceCustomMenuPopup().setFragment(fragment);
    }

    /**
     * Builds rows for checkable items without submenus; the checkbox shows the item title.
     */
    private class CheckboxItemMenuViewBinder implements CustomActionBarMenu.MenuViewBinder {

        private boolean isNeedToBind(MenuItem item) {
            return !item.hasSubMenu() && item.isCheckable() && fragment.getActivity() != null;
        }

        @Override
        public View getView(MenuItem item, LayoutInflater inflater) {
            if (!isNeedToBind(item)) {
                return null;
            }
            final View menuItemView = inflater.inflate(R.layout.raltenor_maps_menu_item_checkable, null);
            ((CheckBox) menuItemView.findViewById(R.id.cb_MenuCheckBox)).setText(item.getTitle());
            setIconToMenuItem(item, menuItemView);
            return menuItemView;
        }
    }

    /**
     * If the popup was open when its menu was rebuilt, marks it hidden so needToShow passes, then
     * shows it again with the new content.
     */
    private class CustomMenuOnCreateMenuCompleteListener implements CustomActionBarMenu.OnCreateMenuCompleteListener {

        @Override
        public void complete(Menu popMenu) {
            if (getInstanceCustomMenuPopup().isShow()) {
                getInstanceCustomMenuPopup().setHideStatus();
                showCustomMenu();
            }
        }
    }

    /**
     * Swaps the more button icon between its closed and open drawables.
     */
    private class MoreButtonOnShowStatusChangedListener implements CustomActionBarMenu.OnShowStatusChangedListener {
        private final MenuItem moreMenuItem;

        public MoreButtonOnShowStatusChangedListener(MenuItem moreMenuItem) {
            this.moreMenuItem = moreMenuItem;
        }

        @Override
        public void onHide() {
            // isAdded guards getContext, which has no context once the fragment is detached.
            if (fragment.isAdded() && moreMenuItem != null) {
                moreMenuItem.setIcon(ContextCompat.getDrawable(fragment.getContext(), R.drawable.maps_bg_menu_more));
            }
        }

        @Override
        public void onShow() {
            if (fragment.isAdded() && moreMenuItem != null) {
                moreMenuItem.setIcon(ContextCompat.getDrawable(fragment.getContext(), R.drawable.maps_ic_up));
            }
        }
    }

    /**
     * Builds plain text rows for non-checkable items without submenus.
     */
    private class SimpleItemMenuViewBinder implements CustomActionBarMenu.MenuViewBinder {

        private boolean isNeedToBind(MenuItem item) {
            return !item.hasSubMenu() && !item.isCheckable() && fragment.getActivity() != null;
        }

        @Override
        public View getView(MenuItem item, LayoutInflater inflater) {
            if (!isNeedToBind(item)) {
                return null;
            }
            final View menuItemView = inflater.inflate(R.layout.raltenor_maps_menu_item, null);
            ((TextView) menuItemView.findViewById(R.id.tv_MenuText)).setText(item.getTitle());
            setIconToMenuItem(item, menuItemView);
            return menuItemView;
        }
    }
}
