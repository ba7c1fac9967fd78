/*
 * Runs the discount-category screen with a filter bar for searching discounts. The static onCreate
 * helper sets the layout, attaches a TextWatcherDiscountFilter to the filter EditText and puts
 * DiscountsCatFragment into fragment_Content. It also stores the watcher in the view's tag so that
 * onDestroy can remove it. The watcher builds an ApplyFilterRunnable for the typed text, which
 * swaps categories for a filtered DiscountsFragment, updates it, or pops back to categories. The
 * static helpers take any BaseFragmentActivity and choose their targets by its type, while the
 * instance callbacks pass in this activity and its filterController.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.io.resp.DiscountCatItem;
import ru.raltenor.discounts.ux.base.BaseFragmentActivity;

public class DiscountsCatDashboardActivity extends DiscountBaseDashboardActivity {
    private static final String TAG = DiscountsCatDashboardActivity.class.getSimpleName();
    /**
     * Delay value handed to TextWatcherDiscountFilter when the filter watcher is built in
     * onCreate.
     */
    public static final int DEFAULT_PHONE_REQUEST_DALEY = 600;

    /**
     * Assigned in onCreate, so it is null until then and every callback that uses it relies on
     * onCreate having run.
     */
    private FilterEditTextController filterController;

    /**
     * Фабричный метод, который создает и конфигурирует {@link FilterEditTextController}
     *
     * @param context {@link BaseFragmentActivity}
     * @return {@link FilterEditTextController}
     */
    static FilterEditTextController createFilterEditTextController(BaseFragmentActivity context) {
        // Both views come from R.layout.activity_discounts_cat, so this must be called only after
        // setContentView, or the lookups return null.
        LinearLayout filterLayout = context.findViewById(R.id.ll_filter);
        EditText filterText = context.findViewById(R.id.editText_filter);
        return new FilterEditTextController(context, filterLayout, filterText);
    }

    /**
     * NotificationChannel exists only from API 26, and the single caller checks
     * Build.VERSION_CODES.O before calling this.
     */
    @SuppressLint("InlinedApi")
    private void createNotificationChannel(String channelId, String channelName, String channelDescription) {
        // Low importance with vibration and badge turned off keeps the cloud-sync channel quiet;
        // creating a channel whose id already exists does not add a second one.
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setDescription(channelDescription);
        notificationChannel.enableVibration(false);
        notificationChannel.setShowBadge(false);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    private static boolean onOptionsItemSelectedList(BaseFragmentActivity activity, FilterEditTextController filterController) {
        // The back step runs first, and only then is the search bar restored if filter text is
        // still present.
        activity.superOnBackPressed();
        if (filterController.hasFilteredText())
            filterController.showSearch(false);
        return true;
    }

    private static boolean onOptionsItemSelectedMap(BaseFragmentActivity activity, FilterEditTextController filterController) {
        // Without a connected location service the map item is consumed but nothing changes.
        if (!activity.isLocationServiceConnected()) {
            return true;
        }
        filterController.hideSearch();
        FragmentManager manager = activity.getSupportFragmentManager();
        EditText filterText = activity.findViewById(R.id.editText_filter);
        FilterArgs filterArgs = null;
        // The emptiness check uses the trimmed text, but the untrimmed text is passed on; for
        // blank text filterArgs stays null and the map opens unfiltered.
        if (!TextUtils.isEmpty(filterText.getText().toString().trim())) {
            filterArgs = new FilterArgs();
            filterArgs.filterText = filterText.getText().toString();
        }
        FragmentTransaction beginTransaction = manager.beginTransaction();
        beginTransaction.replace(R.id.fragment_Content, DiscountsMapFragment.newInstance(activity, filterArgs));
        // Adding to the back stack lets Back return from the map to the previous content.
        beginTransaction.addToBackStack(null);
        beginTransaction.commit();
        return true;
    }

    private void search() {
        search(filterController);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, DiscountsCatDashboardActivity.class));
    }

    protected void createNotificationChannelCloudSync() {
        // Создаем Notification Channel
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A fixed id, so every onCreate targets the same channel.
            String channelId = "foregroundServiceNotification";
            String channelName = "Обновление скидок";
            String channelDescription = "Обновление скидок";
            createNotificationChannel(channelId, channelName, channelDescription);
        }
    }

    public FilterEditTextController getFilterController() {
        return filterController;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search bar and clears its text, and consumes the press without
        // navigating.
        if (filterController.isVisible()) {
            filterController.hideSearch();
            filterController.clearEditText();
            return;
        }
        superOnBackPressed();
        if (filterController.hasFilteredText())
            filterController.showSearch();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede createFilterEditTextController, since the controller looks up views in the
        // layout that this call sets.
        DiscountsCatDashboardActivity.onCreate(this);
        filterController = createFilterEditTextController(this);
        createNotificationChannelCloudSync();
    }

    @Override
    protected void onDestroy() {
        // Удаляем TextWatcher
        DiscountsCatDashboardActivity.onDestroy(this);
        // The watcher is removed while the EditText can still be found, before the base class
        // tears down.
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (DiscountsCatDashboardActivity.onOptionsItemSelected(this, filterController, item))
            return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSearchRequested() {
        search();
        // Returning false means the system search is not started; the filter bar is toggled
        // instead.
        return false;
    }

    /**
     * Toggles the bar: a visible bar is hidden and emptied, a hidden one is shown.
     */
    static void search(FilterEditTextController filterController) {
        if (filterController.isVisible()) {
            filterController.hideSearch();
            filterController.clearEditText();
        } else {
            filterController.showSearch();
        }
    }

    static void onDestroy(BaseFragmentActivity activity) {
        // Удаляем TextWatcher
        EditText filterText = activity.findViewById(R.id.editText_filter);
        // The tag check guards against a missing view or a tag that onCreate did not set.
        if (filterText != null && filterText.getTag() instanceof TextWatcher) {
            TextWatcher tw = (TextWatcher) filterText.getTag();
            filterText.removeTextChangedListener(tw);
        }
    }

    static boolean onOptionsItemSelected(BaseFragmentActivity activity, FilterEditTextController filterController, MenuItem item) {
        int id = item.getItemId();

        // Home closes the activity instead of going back through the fragment stack.
        if (id == android.R.id.home) {
            activity.finish();
            return true;
        } else if (id == R.id.menu_search) {
            DiscountsCatDashboardActivity.search(filterController);
            return true;
        } else if (id == R.id.menu_list) {
            return onOptionsItemSelectedList(activity, filterController);
        } else if (id == R.id.menu_map) {
            return onOptionsItemSelectedMap(activity, filterController);
        } else if (id == R.id.menu_settings) {
            DiscountsSelectCardsDashboardActivity.start(activity);
            return true;
        }

        // Unknown items return false so the caller falls back to the superclass handler.
        return false;
    }

    /**
     * Фабричный метод, который запускает фрагмент со списоком категорий
     *
     * @param activity {@link BaseFragmentActivity}
     */
    static void onCreate(BaseFragmentActivity activity) {
        activity.setContentView(R.layout.activity_discounts_cat);

        // Фильтруем
        EditText filterText = activity.findViewById(R.id.editText_filter);

        // The anonymous subclass supplies the runnable the watcher runs for a given text, binding
        // it to this activity.
        TextWatcherDiscountFilter textWatcherCat = new TextWatcherDiscountFilter(DEFAULT_PHONE_REQUEST_DALEY) {
            @Override
            public Runnable createLastApplyRunnable(String text) {
                return new ApplyFilterRunnable(activity, text);
            }
        };
        filterText.addTextChangedListener(textWatcherCat);
        // Связываем
        filterText.setTag(textWatcherCat);

        // Запускаем фрагмент со списком категорий
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction beginTransaction = manager.beginTransaction();
        DiscountsCatFragment discountsCatFragment = DiscountsCatFragment.newInstance(new DiscountsCatFragment.OnItemClickListener() {
            @Override
            public void onItemClick(DiscountCatItem catItem) {
                // Picks the dashboard or the menu variant of the discounts screen from the
                // activity type; any other type does nothing on click.
                if (activity instanceof DiscountBaseDashboardActivity) {
                    DiscountsDashboardActivity.start(activity, catItem);
                } else if (activity instanceof DiscountBaseMenuActivity) {
                    DiscountsMenuActivity.start(activity, catItem);
                }
            }
        });
        beginTransaction.replace(R.id.fragment_Content, discountsCatFragment);
        // Not added to the back stack, so the category list is the bottom content that later
        // filtered screens return to.
        beginTransaction.commit();
    }


    /**
     * Applies one snapshot of the filter text, taken when the runnable was created, to whichever
     * fragment occupies fragment_Content when it runs.
     */
    static class ApplyFilterRunnable implements Runnable {
        private BaseFragmentActivity activity;
        private final String filter;

        public ApplyFilterRunnable(BaseFragmentActivity activity, String filter) {
            this.activity = activity;
            this.filter = filter;
        }

        /**
         * Фильтруем магазины
         *
         * @param manager {@link FragmentManager}
         */
        private void applyFilterDiscountCatFragment(final FragmentManager manager) {
            // Blank text on the category screen leaves it unchanged.
            if (TextUtils.isEmpty(filter.trim())) {
                return;
            }

            FragmentTransaction beginTransaction = manager.beginTransaction();
            DiscountsFragment.OnItemClickListener listener = new DiscountsFragment.OnItemClickListener() {

                @Override
                public void onItemClick(Long companyId, Long companyPointId, String discountTitle) {
                    DiscountsDetailFragment.Params params = new DiscountsDetailFragment.Params();
                    params.companyPointId = companyPointId;
                    params.companyId = companyId;
                    // Results from a filter search open details with all points shown.
                    params.showAllPoints = true;
                    if (activity instanceof DiscountBaseDashboardActivity)
                        DiscountsDetailDashboardActivity.start(activity, params);
                    else if (activity instanceof DiscountBaseMenuActivity)
                        DiscountsDetailMenuActivity.start(activity, params);
                }
            };
            FilterArgs filterArgs = new FilterArgs();
            filterArgs.filterText = filter;
            DiscountsFragment discountsFragment = DiscountsFragment.newInstance(filterArgs, listener);
            beginTransaction.replace(R.id.fragment_Content, discountsFragment);
            beginTransaction.addToBackStack(null);
            // The runnable can run after a delay, possibly after state has been saved, where
            // commit() would throw; this variant still commits.
            beginTransaction.commitAllowingStateLoss();
        }

        /**
         * Фильтруем магазины
         *
         * @param manager           {@link FragmentManager}
         * @param discountsFragment {@link DiscountsFragment}
         */
        private void applyFilterDiscountsFragment(FragmentManager manager, DiscountsFragment discountsFragment) {
            if (TextUtils.isEmpty(filter.trim())) {
                // Clearing the text removes the filtered list from the back stack, bringing back
                // the categories. For example, "cafe" replaces the categories, "caf" then updates
                // the same list, and "" pops it.
                manager.popBackStackImmediate();
                return;
            }

            // The fragment's existing FilterArgs is reused so that only the text changes and any
            // other arguments stay as they were.
            FilterArgs filterArgs = discountsFragment.getFilterArgs();
            filterArgs.filterText = filter;
            discountsFragment.setFilterArgs(filterArgs);
        }

        @Override
        public void run() {
            FragmentManager manager = activity.getSupportFragmentManager();
            Fragment fragment = manager.findFragmentById(R.id.fragment_Content);
            // Any other fragment, such as the map, is left untouched by typing.
            if (fragment instanceof DiscountsCatFragment) {
                applyFilterDiscountCatFragment(manager);
            } else if (fragment instanceof DiscountsFragment) {
                applyFilterDiscountsFragment(manager, (DiscountsFragment) fragment);
            }
        }
    }

}
