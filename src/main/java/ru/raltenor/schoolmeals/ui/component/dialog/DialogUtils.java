/*
 * Helpers that build dialogs: a non-cancellable ProgressDialog, and MessageDialog configs shown
 * through MessageDialogFragment. show adds one button per text resource and takes background and
 * text colour from parallel arrays by index. A null array yields 0, so the fragment picks its own
 * defaults. showInfo and showWithCallback are shortcuts for a single OK button on a red bottom
 * background.
 */
package ru.raltenor.schoolmeals.ui.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;

import androidx.fragment.app.FragmentActivity;

import ru.raltenor.schoolmeals.R;

public class DialogUtils {

    public static ProgressDialog createProgressDialog(Context context) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.progress_dialog);
        ProgressDialog dialog = new ProgressDialog(wrapper, R.style.progress_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Returns 0 for a null array. A non-null array shorter than the text array throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int getOrZero(int index, int[] src) {
        if (src == null) return 0;
        return src[index];
    }

    public static void show(FragmentActivity fragmentActivity, String title, String message, boolean showBackButton, int[] resourceTexts, int[] backgrounds, int[] textColors, DialogCallback callback) {

        MessageDialog config = new MessageDialog();

        config.title = title;
        config.message = message;
        config.closeable = showBackButton;
        // With buttonsVisible false, back presses and outside touches cannot cancel the dialog, so
        // a callback must close it.
        config.buttonsVisible = false;

        for (int i = 0; i < resourceTexts.length; i++)
            config.addDefaultButton(resourceTexts[i], DialogUtils.getOrZero(i, backgrounds), DialogUtils.getOrZero(i, textColors));

        MessageDialogFragment.show(config, fragmentActivity, callback);
    }

    public static void showInfo(FragmentActivity fragmentActivity, String title, String message) {
        DialogUtils.showWithCallback(fragmentActivity, title, message, new DialogCallback() {
            @Override
            public void callback(Object param, Dialog dialog) {
                dialog.dismiss();
            }
        });
    }

    public static void showWithCallback(FragmentActivity fragmentActivity, String str, String message, DialogCallback callback) {

        show(fragmentActivity, str, message, false, new int[]{R.string.ok}, new int[]{R.drawable.bg_dialog_red_bottom_button}, null, callback);
    }
}
