/*
 * Opens a discounts list, optionally limited to a set of company point ids, and turns a tap on a
 * list item into a detail screen. Callers use start, which packs the ids into the intent. onCreate
 * unpacks them into FilterArgs, builds a DiscountsFragment with a click listener and puts it into
 * R.id.fragment_Content. Each click builds DiscountsDetailFragment.Params and launches
 * DiscountsDetailMenuActivity. The action bar home button behaves like the back button.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.utils.ArrayUtils;

public class DiscountsListDashboardActivity extends DiscountBaseDashboardActivity {

    private static final String TAG = DiscountsListDashboardActivity.class
            .getSimpleName();

    private static final String EXTRA_COMPANY_POINT_IDS = "extra_company_point_ids";

    public static void start(Context context,
            ArrayList<Long> companyPointIds) {
        Intent intent = new Intent(context, DiscountsListDashboardActivity.class);
        // A null list adds no extra, so onCreate finds no key and leaves
        // FilterArgs.companyPointIds at its default.
        if (companyPointIds != null) {
            // The ids travel as a primitive long[] extra and are boxed back with
            // ArrayUtils.toObject in onCreate.
            final long[] objectArr = ArrayUtils.convertToArray(companyPointIds,
                    true);
            intent.putExtra(EXTRA_COMPANY_POINT_IDS, objectArr);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discounts);

        final long[] objectArrCopy;
        // hasExtra tells a missing filter from a present array; without the key objectArrCopy
        // stays null and the conversion below is skipped.
        if (getIntent().hasExtra(EXTRA_COMPANY_POINT_IDS)) {
            objectArrCopy = getIntent().getLongArrayExtra(
                    EXTRA_COMPANY_POINT_IDS);
        } else {
            objectArrCopy = null;
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        DiscountsFragment.OnItemClickListener listener = new DiscountsFragment.OnItemClickListener() {

            @Override
            public void onItemClick(Long companyId, Long companyPointId,
                    String tagLabel) {
                DiscountsDetailFragment.Params params = new DiscountsDetailFragment.Params();
                params.companyPointId = companyPointId;
                params.companyId = companyId;
                // Every click asks for the detail screen with showAllPoints set, together with the
                // tapped company and point ids, whatever filter this list was opened with.
                params.showAllPoints = true;
                DiscountsDetailMenuActivity.start(getActivity(), params);
            }
        };

        FilterArgs args = new FilterArgs();
        if (objectArrCopy != null) {
            args.companyPointIds = ArrayUtils.toObject(objectArrCopy);
        }
        DiscountsFragment fragment = DiscountsFragment.newInstance(args, listener);
        fragmentTransaction.replace(R.id.fragment_Content, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The up arrow is handled as a back press and the event is consumed; any other item goes
        // to the superclass.
        case android.R.id.home:
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
