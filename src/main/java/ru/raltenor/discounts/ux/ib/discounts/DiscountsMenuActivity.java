/*
 * Hosts a discounts screen with a search filter and hands its setup, menu handling and search
 * requests to static helpers on DiscountsDashboardActivity. onCreate lets that helper build the
 * screen, then creates the FilterEditTextController that the other methods share. The controller
 * must exist before onBackPressed, onOptionsItemSelected or onSearchRequested run. start
 * serializes the category item to JSON with ParserUtils' Gson and stores it as a string extra.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import ru.raltenor.discounts.io.resp.DiscountCatItem;
import ru.raltenor.discounts.utils.ParserUtils;

public class DiscountsMenuActivity extends DiscountBaseMenuActivity {

    private static final String TAG = DiscountsMenuActivity.class
            .getSimpleName();

    private static final String EXTRA_DISCOUNTS_CAT_ITEM = "extra_discounts_cat_item";

    public static void start(Context context, DiscountCatItem discountCatItem) {
        Intent intent = new Intent(context, DiscountsMenuActivity.class);
        if (discountCatItem != null) {
            String value = ParserUtils.newGson().toJson(discountCatItem);
            intent.putExtra(EXTRA_DISCOUNTS_CAT_ITEM, value);
        }
        context.startActivity(intent);
    }

    private FilterEditTextController filterController;

    public FilterEditTextController getFilterController() {
        return filterController;
    }

    @Override
    public void onBackPressed() {
        // Back first closes a visible search field and clears its text. Only when the field is
        // already hidden does the normal back action run, and afterwards the search is shown again
        // if filtered text is left.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // the layout is set up by DiscountsDashboardActivity.onCreate
        super.onCreate(null);
        DiscountsDashboardActivity.onCreate(this);
        filterController = DiscountsDashboardActivity
                .createFilterEditTextController(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (DiscountsDashboardActivity.onOptionsItemSelected(this,
                filterController, item)) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onSearchRequested() {
        return DiscountsDashboardActivity.onSearchRequested(this,
                filterController);
    }
}
