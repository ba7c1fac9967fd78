/*
 * Hosts the discount category screens together with a search filter. start first runs discount
 * initialisation behind a dialog and opens this activity only on success. Back handling, menu
 * items, onCreate/onDestroy and search are delegated to static helpers on
 * DiscountsCatDashboardActivity. The FilterEditTextController made in onCreate is shared with
 * hosted fragments through getFilterController.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import com.androidmapsextensions.SupportMapFragment;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.service.local.InitDiscountsResultCallback;
import ru.raltenor.discounts.service.local.LocalService;
import ru.raltenor.discounts.ui.AlertDialogFragment;
import ru.raltenor.discounts.utils.AlertDialogUtils;

public class DiscountsCatMenuActivity extends DiscountBaseMenuActivity {
    private static final String TAG = DiscountsCatMenuActivity.class.getSimpleName();

    private FilterEditTextController filterController;

    /**
     * The calling activity is finished in both outcomes. On success this happens right after the
     * new screen starts. On error it happens once the user confirms the error dialog, unless the
     * caller is already finishing.
     */
    public static void start(final FragmentActivity activity) {
        LocalService.startInitDiscountsWithDialog(activity, new InitDiscountsResultCallback() {

            @Override
            public void onSuccess() {
                Intent intent = new Intent(activity, DiscountsCatMenuActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }

            @Override
            public void onError(String errorMsg) {
                AlertDialogUtils.showError(activity, errorMsg,
                        new AlertDialogFragment.OnSuccessListener() {

                            @Override
                            public void onSuccess() {
                                if (activity != null && !activity.isFinishing()) {
                                    activity.finish();
                                }
                            }
                        });
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open search and clears its text. Otherwise the normal back step
        // runs, and search is reopened when filtered text is still set.
        if (filterController.isVisible()) {
            filterController.hideSearch();
            filterController.clearEditText();
        } else {
            superOnBackPressed();
            if (filterController.hasFilteredText()) {
                filterController.showSearch();
            }
        }
    }

    public FilterEditTextController getFilterController() {
        return filterController;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DiscountsCatDashboardActivity.onCreate(this);
        // Must be set here, because onBackPressed and onOptionsItemSelected use it without a null
        // check.
        filterController = DiscountsCatDashboardActivity.createFilterEditTextController(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DiscountsCatDashboardActivity.onDestroy(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home/Up goes straight to the base class, skipping the shared filter handler.
        if (item.getItemId() == android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        if (DiscountsCatDashboardActivity.onOptionsItemSelected(this, filterController, item))
            return true;
        return super.onOptionsItemSelected(item);
    }

    private void search() {
        DiscountsCatDashboardActivity.search(filterController);
    }

    @Override
    public boolean onSearchRequested() {
        // Opens the filter only when the content container is not showing a map fragment.
        // Returning false without calling super means the system search dialog is never started.
        if (!SupportMapFragment.class.isInstance(
                getSupportFragmentManager().findFragmentById(R.id.fragment_Content)))
            search();
        return false;
    }
}
