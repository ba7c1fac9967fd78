/*
 * Shows the discount options screen on top of BaseLocationFragmentActivity. onCreate sets the
 * shared activity_discounts layout and puts a new DiscountsOptionsFragment into
 * R.id.fragment_Content. start launches it with no extras.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.ux.base.BaseLocationFragmentActivity;

public class DiscountsOptionsActivity extends BaseLocationFragmentActivity {

    private static final String TAG = DiscountsOptionsActivity.class
            .getSimpleName();

    public static void start(Context context) {
        Intent intent = new Intent(context, DiscountsOptionsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discounts);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        DiscountsOptionsFragment fragment = DiscountsOptionsFragment.newInstance();
        // replace removes any fragment the container already holds before adding this one.
        fragmentTransaction.replace(R.id.fragment_Content, fragment);
        fragmentTransaction.commit();
    }
}
