/*
 * Base activity that shows refresh animations, locks the options menu while a progress bar runs,
 * and pages a view pager for submenu items on pre-ICS devices. Start, stop and error calls go to
 * two lazily built controllers, a custom action-bar view and a progress bar, and then invalidate
 * the options menu, so onPrepareOptionsMenu re-reads isMenuBlocked and enables or disables items.
 * Lifecycle hooks log create, start and stop with class name and hash, and turn the
 * cancel-message-box controller on and off. Stopping the task's root activity asks the local
 * service to clear a cache. Static aq helpers build a CachedAQuery and turn on gzip for AQuery
 * ajax calls once.
 */
package ru.raltenor.discounts.ux.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.viewpager.widget.ViewPager;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.service.MessageBox;
import ru.raltenor.discounts.service.local.LocalService;
import ru.raltenor.discounts.ui.widget.CompatibilityBridgeWithRefresh;
import ru.raltenor.discounts.utils.Logger;

public abstract class BaseFragmentActivity extends BaseBackHandlerFragmentActivity implements ThemeContainer,
        RefreshAnimation, CompatibilityBridgeWithRefresh
{
    private static final String TAG = "BaseFragmentActivity";

    public static final int SCREEN_SW600DP = R.bool.screen_size_sw600;
    public static final int SCREEN_SW720DP = R.bool.screen_size_sw720;

    /**
     * Static, so one flag serves every instance; it is set only after setGZip succeeds, so a
     * failed attempt is retried on the next aq call.
     */
    private static boolean ajaxInitialized;

    /**
     * True while a PROGRESS_BAR refresh runs, or after one stopped with an error;
     * onPrepareOptionsMenu then disables every menu item.
     */
    protected boolean isMenuBlocked = false;

    private CustomViewAnimationController customViewAnimationController;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private ViewPager pageIndicator;
    private CancelMessageBoxesController cancelMessageBoxesController = new CancelMessageBoxesController();
    private ThemeContainer themeController;
    /**
     * Built on first use by getRefreshAnimationControllers, holding the custom-view controller
     * first and the progress-bar controller second.
     */
    private RefreshAnimation[] refreshAnimationControllers;
    private ProgressBarAnimationController progressBarAnimationController;

    private boolean visibleOptionsMenu = true;
    /**
     * Follows only the pager whose listener setPageIndicator installed; a pager found through
     * getPageIndicator never changes it, so it stays 0 for that pager.
     */
    private int currentPage = 0;
    private boolean callFinish = false;
    /**
     * Null until isTablet is first called; after that it caches the resource lookup for the
     * activity's lifetime.
     */
    private Boolean isTablet = null;

    /**
     * Each call returns a new CachedAQuery; init after the first success is a no-op.
     */
    public static com.androidquery.AQuery aq(Activity activity) {
        com.androidquery.AQuery aq = new CachedAQuery(activity);
        init();
        return aq;
    }

    public static com.androidquery.AQuery aq(View view) {
        com.androidquery.AQuery aq = new CachedAQuery(view);
        init();
        return aq;
    }

    protected static void checkUIThread() {
        // Intentionally empty.
    }

    /**
     * An exception from setGZip is logged and swallowed, leaving the flag false.
     */
    private static void init() {
        if (ajaxInitialized)
            return;

        try {
            com.androidquery.callback.AbstractAjaxCallback.setGZip(true);
            ajaxInitialized = true;
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    @Override
    public void finish() {
        // isCallFinish reports true from here on, including while the progress bar is being
        // stopped below.
        callFinish = true;
        // The progress bar is stopped only if some controller reports it running, which also
        // clears isMenuBlocked before the activity goes away.
        if (isRefreshAnimationStarted(AnimationType.PROGRESS_BAR))
            stopRefreshAnimation(AnimationType.PROGRESS_BAR);
        checkUIThread();
        super.finish();
    }

    public CancelMessageBoxesController.CancelMessageBox createCancelMessageBox(CancelMessageBoxesController.CancelCallback cancelCallback) {
        return cancelMessageBoxesController.createCancelMessageBox(cancelCallback);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is always consumed here, even when onHomeClicked does nothing because the theme
        // does not place back within the menu.
        if (item.getItemId() == android.R.id.home) {
            onHomeClicked();

            return true;
        }
        return defaultActionOptionsItemSelected(item);
    }

    private boolean defaultActionOptionsItemSelected(MenuItem item) {
        // Only on SDKs below ICE_CREAM_SANDWICH and only for items with a submenu: the pager moves
        // to page 1 and a one-time back action is installed. The item is reported as not handled
        // either way.
        if (item.hasSubMenu() && isBuildVersionLessThenIceCreamSandwich()) {
            ViewPager pageIndicator = this.getPageIndicator();
            if (pageIndicator != null) {
                pageIndicator.setCurrentItem(1);

                setOneTimeBackAction(new Runnable() {

                    @Override
                    public void run() {

                        // The pager is read again when back runs, because setPageIndicator may
                        // have replaced it in the meantime.
                        ViewPager pageIndicator = BaseFragmentActivity.this.getPageIndicator();

                        // Example: after the move above, the listener from setPageIndicator sets
                        // currentPage to 1, so the first back returns the pager to page 0. With
                        // currentPage at 0, or with no pager, back acts as a normal back press.
                        if (currentPage != 0 && pageIndicator != null) {
                            pageIndicator.setCurrentItem(0);
                        } else {
                            BaseFragmentActivity.this.onBackPressed();
                        }
                    }
                });

                return false;
            } else {
                Logger.e(new Exception("PageIndicator not found " + getLocalClassName()));
                return false;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    protected CancelMessageBoxesController getCancelMessageBoxesController() {
        return cancelMessageBoxesController;
    }

    /**
     * Builds a log string such as "MainActivity.onStart@1a2b3c" from the simple class name, the
     * given suffix (null becomes empty) and the hex hash code.
     */
    private String getCurrentObjectHashInfo(String calledMethod) {
        return getCurrentSimpleClassName() + (calledMethod == null ? "" : calledMethod) + Integer.toHexString(
                hashCode());
    }

    private String getCurrentSimpleClassName() {
        return getClass().getSimpleName();
    }

    private RefreshAnimation getCustomViewAnimationController() {
        // getCustomViewType is read only once, here; a later change in its result does not affect
        // the controller that already exists.
        if (customViewAnimationController == null)
            customViewAnimationController = new CustomViewAnimationController(this, getCustomViewType());

        return customViewAnimationController;
    }

    /**
     * Package-private, so only subclasses in this package can override it; initActionBar passes it
     * to the exit-button setup as well.
     */
    CustomViewAnimationController.CustomViewType getCustomViewType() {
        return CustomViewAnimationController.CustomViewType.WITHOUT_EXIT_BUTTON;
    }

    /**
     * The lookup result is cached only when non-null; if R.id.pager_indicator is missing, each
     * call searches again and returns null.
     */
    public ViewPager getPageIndicator() {
        if (pageIndicator == null) {
            pageIndicator = (ViewPager) findViewById(R.id.pager_indicator);
        }
        return pageIndicator;
    }

    private RefreshAnimation getProgressAnimationController() {
        if (progressBarAnimationController == null)
            progressBarAnimationController = new ProgressBarAnimationController(this);

        return progressBarAnimationController;
    }

    /**
     * Every start, stop, error and listener call walks this array in this order.
     */
    protected RefreshAnimation[] getRefreshAnimationControllers() {
        if (refreshAnimationControllers == null) {
            refreshAnimationControllers = new RefreshAnimation[]{getCustomViewAnimationController(),
                    getProgressAnimationController()};
        }

        return refreshAnimationControllers;
    }

    private ThemeContainer getThemeController() {
        if (themeController == null)
            themeController = new ThemeContainerController();

        return themeController;
    }

    /**
     * Without an action bar nothing is configured. Otherwise it shows the up arrow and title,
     * hides the exit button's progress bar, and sets navigation mode 0, the standard mode.
     */
    private void initActionBar() {
        if (getSupportActionBar() == null)
            return;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        CustomViewAnimationController.setExitButtonWithProgressBar(this, View.GONE, getCustomViewType());
        getSupportActionBar().setNavigationMode(0);
    }

    private boolean isBuildVersionLessThenIceCreamSandwich() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public boolean isCallFinish() {
        return callFinish;
    }

    public boolean isPhone() {
        return !isTablet();
    }

    @Override
    public boolean isRefreshAnimationStarted(AnimationType animationType) {
        // True if any controller reports this type running; the || stops asking later controllers
        // once one answers true.
        boolean isStarted = false;
        for (RefreshAnimation controller : getRefreshAnimationControllers())
            isStarted = isStarted || controller.isRefreshAnimationStarted(animationType);

        return isStarted;
    }

    /**
     * Expects a boolean resource id such as SCREEN_SW600DP or SCREEN_SW720DP.
     */
    public boolean isScreenSize(int screenSize) {
        return getResources().getBoolean(screenSize);
    }

    public boolean isTablet() {
        // Counts as a tablet when either the sw600 or the sw720 boolean resource is true.
        if (isTablet == null)
            isTablet = getResources().getBoolean(R.bool.screen_size_sw600) || getResources().getBoolean(R.bool.screen_size_sw720);

        return isTablet;
    }

    @Override
    public boolean isThemeRaltenor() {
        return getThemeController().isThemeRaltenor();
    }

    @Override
    public boolean isBackThemeBackWithinMenu() {
        return getThemeController().isBackThemeBackWithinMenu();
    }

    @Override
    public boolean isVisibleOptionsMenu() {
        return visibleOptionsMenu;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The VM policy is installed before super.onCreate, ahead of the superclass's creation
        // work.
        VmPolicyInstaller.setVmPolicy();
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        initActionBar();
        // Logs, for example, "X.onCreate(true)@hash" when the activity is restored from saved
        // state.
        Logger.log(TAG, getCurrentObjectHashInfo(".onCreate(" + (savedInstanceState != null) + ")@"));
    }

    public void onHomeClicked() {
        if (isBackThemeBackWithinMenu())
            onBackPressed();
    }

    @Override
    public void onLowMemory() {
        // Drops AQuery's bitmap cache and requests garbage collection before the platform's own
        // low-memory handling.
        com.androidquery.callback.BitmapAjaxCallback.clearCache();
        System.gc();
        super.onLowMemory();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean show = super.onPrepareOptionsMenu(menu);

        // Item states are left untouched only when no item is visible and the options menu is
        // meant to be shown; in every other case each item follows !isMenuBlocked.
        if (menu.hasVisibleItems() || !visibleOptionsMenu)
            for (int i = 0; i < menu.size(); i++)
                menu.getItem(i).setEnabled(!isMenuBlocked);

        return show;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.logEvent(getCurrentSimpleClassName(), true);
        cancelMessageBoxesController.activate();

        Logger.log(TAG, getCurrentObjectHashInfo(".onStart@"));
    }

    @Override
    protected void onStop() {
        Logger.endTimedEvent(getCurrentSimpleClassName());
        // Only when this activity is the task's root does stopping start a cache clear, with
        // argument 0; the reply box ignores every message.
        if (isTaskRoot()) {
            LocalService.startClearCache(this, 0, new MessageBox(new Handler()) {

                @Override
                public void onReceiveMessage(int event, int action, Bundle data) {
                    // nop
                }
            });
        }

        // Deactivated before super.onStop, the mirror of activation after super.onStart.
        cancelMessageBoxesController.deactivate();

        Logger.log(TAG, getCurrentObjectHashInfo(".onStop@"));
        super.onStop();
    }

    /**
     * Installing this listener replaces the one from setPageIndicator on the same pager, so
     * currentPage stops following that pager.
     */
    public void setFlurryPageChangeListener(ViewPager pager) {
        if (pager == null)
            return;

        pager.setOnPageChangeListener(new OnBaseMenuPageChangeListener(this));
    }

    @Override
    public void setOnRefreshStateChangeListener(OnRefreshStateChangeListener listener) {
        for (RefreshAnimation controller : getRefreshAnimationControllers())
            controller.setOnRefreshStateChangeListener(listener);
    }

    /**
     * A null is stored too, which clears the cache so the next getPageIndicator looks up
     * R.id.pager_indicator again.
     */
    public void setPageIndicator(ViewPager linePageIndicator) {
        this.pageIndicator = linePageIndicator;
        if (pageIndicator == null)
            return;

        linePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Records the page for the one-time back action and invalidates the menu so it is
                // prepared again for the new page.
                currentPage = position;
                supportInvalidateOptionsMenu();
            }
        });
    }

    public void setPageIndicator(int pageIndicatorId) {
        ViewPager pageIndicator = (ViewPager) findViewById(pageIndicatorId);
        setPageIndicator(pageIndicator);
    }

    @Override
    public void setSupportProgressBarIndeterminateVisibility(boolean visible) {
        super.setSupportProgressBarIndeterminateVisibility(visible);
        // Showing the support progress indicator locks menu items and hiding it unlocks them,
        // independent of the refresh controllers.
        this.isMenuBlocked = visible;
        supportInvalidateOptionsMenu();
    }

    @Override
    public void setTheme(int resid) {
        getThemeController().setTheme(resid);
        super.setTheme(resid);
    }

    /**
     * Показывает визуально что-то делаем
     */
    @Override
    public void startRefreshAnimation(AnimationType animationType) {
        checkUIThread();

        // A second start of a type already running does nothing: animations are not restarted and
        // the menu is not invalidated.
        if (isRefreshAnimationStarted(animationType))
            return;

        for (RefreshAnimation controller : getRefreshAnimationControllers())
            controller.startRefreshAnimation(animationType);

        // Only PROGRESS_BAR locks the menu; other types just trigger the menu refresh.
        if (AnimationType.PROGRESS_BAR == animationType)
            isMenuBlocked = true;
        supportInvalidateOptionsMenu();
    }

    /**
     * Просто убирает Progress bar и разрешает нажимать
     */
    @Override
    public void stopRefreshAnimation(AnimationType animationType) {
        checkUIThread();
        // Unlike start, there is no running check, so every controller receives the stop even if
        // nothing was started.
        for (RefreshAnimation controller : getRefreshAnimationControllers())
            controller.stopRefreshAnimation(animationType);

        if (AnimationType.PROGRESS_BAR == animationType)
            isMenuBlocked = false;
        supportInvalidateOptionsMenu();
    }

    /**
     * убирает Progress bar, запрещает нажимать и устанавливает визуальный символ того, что был сбой
     */
    @Override
    public void stopRefreshAnimationWithError(AnimationType animationType, Object errorTitle) {
        checkUIThread();
        for (RefreshAnimation controller : getRefreshAnimationControllers())
            controller.stopRefreshAnimationWithError(animationType, errorTitle);

        // After a PROGRESS_BAR error the menu stays locked until stopRefreshAnimation or
        // setSupportProgressBarIndeterminateVisibility(false) unlocks it.
        if (AnimationType.PROGRESS_BAR == animationType)
            isMenuBlocked = true;

        supportInvalidateOptionsMenu();
    }

    /**
     * Invalidates only on an actual change; fragments preparing the menu through
     * onPrepareOptionsMenuActionBar read this flag through isVisibleOptionsMenu to hide or restore
     * items.
     */
    public void showOptionsMenu() {
        if (!visibleOptionsMenu) {
            visibleOptionsMenu = true;
            supportInvalidateOptionsMenu();
        }
    }

    public void hideOptionsMenu() {
        if (visibleOptionsMenu) {
            visibleOptionsMenu = false;
            supportInvalidateOptionsMenu();
        }
    }

    public BaseFragmentActivity getActivity() {
        return this;
    }
}
