package ru.raltenor.maps.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.HashSet;
import java.util.Set;

import ru.raltenor.maps.R;

/**
 * Popup menu listing the views MenuViewBinders produce for each visible MenuItem, with delimiters
 * between them. Item clicks go to the fragment's onOptionsItemSelected.
 */
public class CustomActionBarMenu {
    // Window in which menu is hosted
    private PopupWindow window = null;

    // Context of the current activity
    private Context context = null;

    // Root control
    private LinearLayout contentView = null;

    // Menu that which inited previously
    private Menu initedMenu = null;

    // Identifier of the layout root of the menu which is used during the creation of the layout
    private int rootLayoutContentResourceId;

    private volatile Fragment fragment = null;

    private LayoutInflater instanceInflater;

    // Set of the examples MenuViewBinder
    private Set<MenuViewBinder> viewBinderList;

    // Flag indicating whether the menu is shown (true) or hidden (false)
    private volatile boolean showStatus = false;

    private ProxyShowStatusChangedListener proxyStatusChangedListener;

    // The object of the handler for completed menu creation
    private OnCreateMenuCompleteListener onCreateMenuCompleteListener = null;

    // Identifier of the layout of the header delimiter (a separator which used between elements of the menu)
    private int delimiterHeaderLayoutResourceId; // Identifier of the delimiter only for the header elements

    // Identifier of the layout of the delimiter between ordinary menu items
    private int delimiterItemLayoutResourceId;

    // Checkbox element identifier which used if there are any menu elements has the check box
    private int checkboxElementId;

    public CustomActionBarMenu() {
        proxyStatusChangedListener = new ProxyShowStatusChangedListener();
        viewBinderList = new HashSet<>();
    }

    /**
     * Adds a separator to the content view
     * @param delimiterLayoutResId identifier of the layout of the separator
     */
    private void addDelimiterToContentView(int delimiterLayoutResId) {
        if (contentView != null) {
            // With contentView as root the delimiter is attached, and contentView itself is
            // returned. setTypeFace therefore walks the whole content.
            View delimiter = getLayoutInflater().inflate(delimiterLayoutResId, contentView);
            setTypeFace(delimiter);
        }
    }

    /**
     * Adds the specified view to the contentView
     * @param view view to add
     */
    private void addViewToPopupMenu(View view) {
        if (contentView != null) {
            contentView.addView(view);
        }
    }

    /**
     * Create a layout
     * @param rootLayoutResId identifier of the root element
     * @return root element of the layout
     */
    private View createRootLayout(int rootLayoutResId) {
        // Inflated without a parent; the window sizes the root with MATCH_PARENT.
        View rootView = getLayoutInflater().inflate(rootLayoutResId, null);
        setTypeFace(rootView);
        // Null if the root layout lacks this id; adding items and delimiters then does nothing.
        contentView = rootView.findViewById(rootLayoutContentResourceId);
        return rootView;
    }

    /**
     * Create window
     * @param content contents of the window
     */
    private void createWindow(View content) {
        window = new PopupWindow(content, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        window.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.maps_bg_popupmenu));

        // Cancel animation open window
        window.setAnimationStyle(R.style.null_animation);

        // Outside touches must be enabled for ACTION_OUTSIDE to reach the interceptor below.
        window.setOutsideTouchable(true);
        window.setTouchable(true);
        window.setFocusable(true);

        // Intercept touch out of popup
        window.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    // Unlike close(), this does not reset showStatus itself; the dismiss listener
                    // does it after the delay.
                    hardClose();
                    return true;
                }
                return false;
            }
        });
        // A tap on content that no item consumes closes the menu.
        window.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // showStatus clears 100 ms after dismissal, so show() calls within that time are
                // ignored. onHide still fires right away, before the flag clears.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        showStatus = false;
                    }
                }, 100);
                if (proxyStatusChangedListener != null) proxyStatusChangedListener.onHide();
            }
        });
    }

    /**
     * Check whether a visible item without submenu follows the given index.
     */
    private boolean hasNextVisibleElement(int currentIndex, Menu menu) {
        if (menu == null) return false;
        // Items with submenus are not counted, since headers get their own delimiter.
        for (int i = currentIndex + 1, j = menu.size(); i < j; i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && !item.hasSubMenu()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Recursive. Every TextView, CheckBox included, gets the default typeface; other leaf views
     * are left as they are.
     */
    private void setTypeFace(View container) {
        if (container instanceof TextView) {
            ((TextView)container).setTypeface(Typeface.DEFAULT);
            return;
        }
        if (container instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup)container;
            int childCount = vg.getChildCount();
            View child;
            for (int i = 0; i < childCount; i++) {
                child = vg.getChildAt(i);
                setTypeFace(child);
            }
        }
    }

    /**
     * Update checkbox status
     * @param menuitem  menu element
     * @param parentView containing parent view
     */
    private void updateCheckboxMenuStatus(MenuItem menuitem, View parentView) {
        // Non-checkable items keep whatever checkbox state their layout has.
        if (!menuitem.isCheckable()) return;
        View chview = parentView.findViewById(checkboxElementId);
        if (chview instanceof CheckBox) {
            ((CheckBox)chview).setChecked(menuitem.isChecked());
        }
    }

    /**
     * Add after rebinding for specific elements
     * @param binder object connecting menu items and view object controlling them
     */
    public void addViewBinder(MenuViewBinder binder) {
        synchronized (viewBinderList) {
            viewBinderList.add(binder);
        }
    }

    /**
     * Clearing viewbindersitem list
     */
    public void clearBindersList() {
        synchronized (viewBinderList) {
            viewBinderList.clear();
        }
    }

    /**
     * Close menu window
     */
    public void close() {
        if (window != null) {
            window.dismiss();
            showStatus = false;
        }
    }

    /**
     * Create menu items in the layout for its subsequent display
     * @param menu root menu
     */
    protected void createMenu(Menu menu) {
        // Does nothing before the window is built or while no fragment is set.
        if (contentView == null) return;
        if (context == null) return;
        if (viewBinderList != null) {
            synchronized (viewBinderList) {
                // Every binder is asked about each visible item. Each binder that returns a view
                // adds its own copy. The set is a HashSet, so binder order is not defined.
                for (int menuos = 0, menusize = menu.size(); menuos < menusize; menuos++) {
                    MenuItem item = menu.getItem(menuos);
                    View control = null;
                    for (MenuViewBinder viewBinder : viewBinderList) {
                        if (!item.isVisible()) {
                            continue;
                        }
                        control = viewBinder.getView(item, getLayoutInflater());
                        // If result is a null skip item
                        if (control == null) continue;
                        setTypeFace(control);
                        // Sort out and add, if required, next to the submenu
                        // Separator above the element menu
                        if (item.hasSubMenu() && menuos > 0) {
                            MenuItem previousItem = menu
                                    .getItem(menuos - 1);
                            if (previousItem.isVisible()) {
                                addDelimiterToContentView(delimiterHeaderLayoutResourceId);
                            }
                        }
                        // Add the item to the content
                        addViewToPopupMenu(control);

                        if (!item.hasSubMenu()) {
                            control.setOnClickListener(new MenuItemOnClickListener(item));
                            // Update checked status
                            updateCheckboxMenuStatus(item, control);
                        }

                        if (item.hasSubMenu()) {
                            addDelimiterToContentView(delimiterHeaderLayoutResourceId);
                            // Submenu items are appended flat into the same contentView after the
                            // header and its delimiter. The lock is reentrant, so the nested
                            // synchronized block does not block.
                            createMenu(item.getSubMenu());
                        }

                        // A delimiter follows an item only if a later visible item without a
                        // submenu exists.
                        if (menuos < menusize - 1) {
                            if (hasNextVisibleElement(menuos, menu)) {
                                addDelimiterToContentView(delimiterItemLayoutResourceId);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void finalize() {
        close();
    }

    public int getCheckboxElementId() {
        return checkboxElementId;
    }

    /**
     * Get an identifier of a separator layout for header elements
     * @return identifier of the separator layout
     */
    public int getDelimiterHeaderLayoutResourceId() {
        return delimiterHeaderLayoutResourceId;
    }

    /**
     * Get an identifier of a separator layout for elements menu
     * @return identifier of the separator layout
     */
    public int getDelimiterItemLayoutResourceId() {
        return delimiterItemLayoutResourceId;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public Menu getInitedMenu() {
        return initedMenu;
    }

    public LayoutInflater getLayoutInflater() {
        // Context must already be set by the constructor or setFragment.
        if (instanceInflater == null)
            instanceInflater = (LayoutInflater)context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return instanceInflater;
    }

    public OnCreateMenuCompleteListener getOnCreateMenuCompleteListener() {
        return onCreateMenuCompleteListener;
    }

    /**
     * Get an identifier of the menu's root item
     * @return identifier of the menu's root item
     */
    public int getRootLayoutContentResourceId() {
        return rootLayoutContentResourceId;
    }

    public int getThemeAttributeDimensionSize(int attribute) {
        int retval = 0;
        TypedArray a = null;
        try {
            a = context.getTheme().obtainStyledAttributes(new int[] { attribute });
            // Returns 0 when the theme does not define the attribute.
            if(a != null) retval = a.getDimensionPixelSize(0, 0);
        } finally {
            if(a != null) a.recycle();
        }
        return retval;
    }

    /**
     * Get items rebindings
     * @return set of the items rebindings
     */
    public Set<MenuViewBinder> getViewBinder() {
        return viewBinderList;
    }

    public void hardClose() {
        if (window != null) {
            window.dismiss();
        }
    }

    /**
     * Resets the content, checkbox and delimiter ids to the defaults on every call, replacing
     * values set through the setters. The window is created only on the first call, so only that
     * call returns the root view; later calls return null.
     */
    public View init(Menu menu, int layoutResourceId) {
        this.initedMenu = menu;
        rootLayoutContentResourceId = R.id.ll_menuContent;
        checkboxElementId = R.id.cb_MenuCheckBox;

        delimiterHeaderLayoutResourceId = R.layout.raltenor_maps_menu_delimiter_horizontal;
        delimiterItemLayoutResourceId = R.layout.raltenor_maps_menu_delimiter_horizontal;

        View rootView = null;
        if (window == null) {
            rootView = createRootLayout(layoutResourceId);
            createWindow(rootView);
        }
        // An empty menu leaves the previously built items in place.
        if (menu.size() > 0) {
            contentView.removeAllViewsInLayout();
        }
        createMenu(menu);

        if (onCreateMenuCompleteListener != null) {
            onCreateMenuCompleteListener.complete(menu);
        }

        return rootView;
    }

    /**
     * Determination of windows menu display flag
     * @return window status (true - window is in "show" state)
     */
    public boolean isShow() {
        if(window == null)
            return false;
        else
            return showStatus;
    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    public void setCheckboxElementId(int checkboxElementId) {
        this.checkboxElementId = checkboxElementId;
    }

    /**
     * Set an identifier of a separator layout for header elements
     * @param delimiterHeaderLayoutResourceId identifier of the separator layout
     */
    public void setDelimiterHeaderLayoutResourceId(
            int delimiterHeaderLayoutResourceId) {
        this.delimiterHeaderLayoutResourceId = delimiterHeaderLayoutResourceId;
    }

    /**
     * Set an identifier of a separator layout for menu elements
     * @param delimiterItemLayoutResourceId identifier of the separator layout
     */
    public void setDelimiterItemLayoutResourceId(int delimiterItemLayoutResourceId) {
        this.delimiterItemLayoutResourceId = delimiterItemLayoutResourceId;
    }

    /**
     * The context is taken from the fragment's activity at call time and is null when the fragment
     * is null.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
        if (this.fragment == null) {
            context = null;
        } else {
            context = this.fragment.getActivity();
        }
    }

    public void setHideStatus() {
        showStatus = false;
    }

    /**
     * Set handler to complete menu creation
     * @param onCreateMenuCompleteListener handler for menu creating
     *
     */
    public void setOnCreateMenuCompleteListener(
            OnCreateMenuCompleteListener onCreateMenuCompleteListener) {
        this.onCreateMenuCompleteListener = onCreateMenuCompleteListener;
    }

    public void setOnShowStatusChangedListener(
            OnShowStatusChangedListener listener) {
        proxyStatusChangedListener.setListener(listener);

    }
    /**
     * Set an identifier of the root item layout containing menu items (the elements of menus are added to it)
     * @param rootLayoutContentResourceId identifier of the root layout
     */
    public void setRootLayoutContentResourceId(int rootLayoutContentResourceId) {
        this.rootLayoutContentResourceId = rootLayoutContentResourceId;
    }

    @SuppressLint("AppCompatMethod")
    public void show(View anchor) {
        if (window == null) return;
        if (anchor == null) return;
        // Ignored while shown, or within 100 ms of a dismissal.
        if (showStatus) return;

        // The window is shown only while the fragment is attached.
        if (getFragment() == null || !getFragment().isAdded()) return;

        // Display window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and above the popup sits at x 0, just below the anchor. For example, an
            // anchor at y 120 in the window with a measured height of 56 gives y 176.
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            window.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, location[1] + anchor.getMeasuredHeight());
        } else {
            window.showAsDropDown(anchor);
        }
        showStatus = true;
        if (proxyStatusChangedListener != null) {
            proxyStatusChangedListener.onShow();
        }
    }

    /**
     * The fragment must not be null. getActivity() must return an activity, because the layout is
     * inflated immediately.
     */
    public CustomActionBarMenu(Fragment fragment, Menu menu, int layoutResId) {
        this();
        this.fragment = fragment;
        context = this.fragment.getActivity();
        init(menu, layoutResId);
    }

    public interface MenuViewBinder {
        View getView(MenuItem menuItem, LayoutInflater inflater);
    }

    public interface OnCreateMenuCompleteListener {
        void complete(Menu menu);
    }

    /**
     * Interface for procuring events display state menu
     */
    public interface OnShowStatusChangedListener {
        /**
         * Hiding menu
         */
        void onHide();

        /**
         * The display menu
         */
        void onShow();
    }

    /**
     * The window's dismiss listener holds this proxy, so the outer listener can be null or
     * replaced after the window exists.
     */
    private static class ProxyShowStatusChangedListener implements OnShowStatusChangedListener {

        private OnShowStatusChangedListener listener;

        @Override
        public void onHide() {
            if (listener == null) return;
            listener.onHide();
        }

        @Override
        public void onShow() {
            if (listener == null) return;
            listener.onShow();
        }

        public void setListener(OnShowStatusChangedListener listener) {
            this.listener = listener;
        }

    }

    private class MenuItemOnClickListener implements View.OnClickListener {
        private final MenuItem item;
        public MenuItemOnClickListener(MenuItem item) {
            this.item = item;
        }
        @Override
        public void onClick(View v) {
            if (fragment == null) return;
            if (item == null) return;
            // The window closes before the fragment handles the item. The checkbox is refreshed
            // afterwards, so it shows the state the handler left.
            close();
            fragment.onOptionsItemSelected(item);
            updateCheckboxMenuStatus(item, v);
        }
    }
}
