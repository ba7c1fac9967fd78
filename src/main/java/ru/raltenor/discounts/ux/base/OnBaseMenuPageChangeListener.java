/*
 * Logs an event through Logger whenever page 1 is selected, tagged with the activity's simple
 * class name or a caller-given string.
 */
package ru.raltenor.discounts.ux.base;

import android.app.Activity;
import android.text.TextUtils;

import androidx.viewpager.widget.ViewPager;

import ru.raltenor.discounts.utils.Logger;

public class OnBaseMenuPageChangeListener implements ViewPager.OnPageChangeListener {
    private static final String TAG = "OnBaseMenuPageChangeListener";
    private String message = "";

    public OnBaseMenuPageChangeListener(Activity activity) {
        message = activity.getClass().getSimpleName();
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only page index 1 is logged; selecting page 0 or any later page does nothing.
        if (position == 1) {
            Logger.logEvent("Open slide menu: " + message, true);
        }
    }

    public OnBaseMenuPageChangeListener(String message) {
        this.message = message;
        // A null or empty message becomes an empty string, so the logged text never contains null.
        if (TextUtils.isEmpty(message)) {
            this.message = "";
        }
    }
}
