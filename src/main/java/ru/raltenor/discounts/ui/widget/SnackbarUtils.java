package ru.raltenor.discounts.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import ru.raltenor.discounts.R;

public class SnackbarUtils {

    private static Snackbar initColors(Context context, Snackbar snackbar) {
        snackbar.a0(context.getResources().getColor(R.color.orange));

        TextView text = (TextView) snackbar.B().findViewById(R.id.snackbar_text);
        if (text != null) {
            text.setTextColor(context.getResources().getColor(R.color.white));
        }

        return snackbar;
    }

    public static Snackbar make(View snackbarLayout, CharSequence text, int duration) {
        Snackbar snackbar = Snackbar
                .Y(snackbarLayout, text, duration);

        return initColors(snackbarLayout.getContext(), snackbar);
    }

    public static Snackbar make(View snackbarLayout, int resId, int duration) {
        Snackbar snackbar = Snackbar
                .X(snackbarLayout, resId, duration);

        return initColors(snackbarLayout.getContext(), snackbar);
    }


}
