/*
 * A dashboard activity that hosts the card-selection fragment. start() launches it with no extras.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.discounts.R;

public class DiscountsSelectCardsDashboardActivity extends DiscountBaseDashboardActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, DiscountsSelectCardsDashboardActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discounts);

        // replace() runs on every onCreate, including after recreation, so the content container
        // ends with one fresh selection fragment.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_Content, DiscountsSelectCardFragment.newInstance());
        fragmentTransaction.commit();
    }
}
