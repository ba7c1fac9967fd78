/*
 * Shows simple alert dialogs on a FragmentActivity. The showError overloads add the error title
 * and forward to show. show builds an AlertDialog whose OK button calls the optional success
 * listener. Whether the dialog can be closed without pressing OK depends on whether a cancel
 * listener is passed.
 */
package ru.raltenor.discounts.utils;

import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.ui.AlertDialogFragment;

public class AlertDialogUtils {




    public static void showError(FragmentActivity context, String text) {
        if (text == null) {
            return;
        }
        show(context, context.getString(R.string.discount_error), text);
    }
    public static void showError(FragmentActivity context, String text, AlertDialogFragment.OnSuccessListener listener) {
        if (text == null) {
            return;
        }
        show(context, context.getString(R.string.discount_error), text, listener, null);
    }
    /**
     * Unlike the String overloads there is no null check, so this always shows a dialog.
     */
    public static void showError(FragmentActivity context, int resId) {
        show(context, context.getString(R.string.discount_error), context.getString(resId));
    }
    /**
     * Integer values are treated as string resource ids and resolved. Any other non-String value
     * is shown through String.valueOf, and null shows nothing.
     */
    public static void showError(FragmentActivity context, Object value) {
        if (value == null) {
            return;
        }
        if (value instanceof String) {
            showError(context, (String)value);
        } else if (value instanceof Integer) {
            showError(context, ((Integer)value).intValue());
        } else {
            showError(context, String.valueOf(value));
        }
    }

    public static void show(FragmentActivity context, String title, String message) {
        show(context, title, message, null, null);
    }

    public static void show(FragmentActivity context, String title, String message,
                            AlertDialogFragment.OnSuccessListener okListener, AlertDialogFragment.OnCancelListener cancelListener) {
        // Returns silently when the activity is null or already finishing, so nothing is shown.
        if (context == null || context.isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // An empty title or message is left off rather than shown blank.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }

        builder.setPositiveButton(context.getString(R.string.ok), (dialog, which) -> {
            if (okListener != null) {
                okListener.onSuccess();
            }
        });

        // Without a cancel listener the back key and outside taps can't close the dialog, leaving
        // OK as the only button.
        if (cancelListener == null) {
            builder.setCancelable(false);
        }

        // With a listener, the negative button and cancelling by back key or outside tap both
        // report through onCancel.
        if (cancelListener != null) {
            builder.setNegativeButton(context.getString(R.string.otmena), (dialog, which) -> cancelListener.onCancel());
            builder.setOnCancelListener(dialog -> cancelListener.onCancel());
        }

        builder.create().show();
    }
}
