/*
 * Has no screen of its own: once the base class setup is done, onCreate immediately starts
 * DiscountsCatMenuActivity. start is how callers launch it.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.discounts.ux.base.BaseLocationFragmentActivity;

public class DiscountsPhoneActivity extends BaseLocationFragmentActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, DiscountsPhoneActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // move to discounts menu activity
        DiscountsCatMenuActivity.start(this);
    }

}
