/*
 * Builds Material snackbars in the app's colours. Each make overload creates the snackbar through
 * the library factory. initColors then tints the background orange and the message text white. The
 * snackbar comes back unshown, so the caller still calls show().
 */
package ru.raltenor.discounts.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import ru.raltenor.discounts.R;

public class SnackbarUtils {

    private static Snackbar initColors(Context context, Snackbar snackbar) {
        snackbar.setBackgroundTint(context.getResources().getColor(R.color.orange));

        // The message view is looked up by the library's snackbar_text id; if it isn't found, only
        // the background tint is applied.
        TextView text = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        if (text != null) {
            text.setTextColor(context.getResources().getColor(R.color.white));
        }

        return snackbar;
    }

    public static Snackbar make(View snackbarLayout, CharSequence text, int duration) {
        Snackbar snackbar = Snackbar
                .make(snackbarLayout, text, duration);

        return initColors(snackbarLayout.getContext(), snackbar);
    }

    public static Snackbar make(View snackbarLayout, int resId, int duration) {
        Snackbar snackbar = Snackbar
                .make(snackbarLayout, resId, duration);

        return initColors(snackbarLayout.getContext(), snackbar);
    }


}
