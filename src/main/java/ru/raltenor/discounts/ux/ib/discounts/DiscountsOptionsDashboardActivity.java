/*
 * Shows the same DiscountsOptionsFragment as DiscountsOptionsActivity, but on
 * BaseFragmentActivity, and treats the action bar home button as back. start launches it with no
 * extras. onCreate sets activity_discounts and places the fragment in R.id.fragment_Content.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.ux.base.BaseFragmentActivity;

/**
 * See also {@link DiscountsOptionsActivity}
 */
public class DiscountsOptionsDashboardActivity extends BaseFragmentActivity {

    private static final String TAG = DiscountsOptionsDashboardActivity.class
            .getSimpleName();

    public static void start(Context context) {
        Intent intent = new Intent(context,
                DiscountsOptionsDashboardActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discounts);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        DiscountsOptionsFragment fragment = DiscountsOptionsFragment.newInstance();
        fragmentTransaction.replace(R.id.fragment_Content, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Home is consumed by calling onBackPressed, so the up arrow leaves the screen the same
        // way the back key does. Other items fall through to the superclass.
        case android.R.id.home:
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
