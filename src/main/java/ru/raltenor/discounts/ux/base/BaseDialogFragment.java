/*
 * Dialog fragment base that can pin its window to the top-right of the screen, choosing an open or
 * close window animation. It stretches a given view to at least the full display height. That
 * height is applied again to the fragment's own view after each configuration change, because the
 * display height differs between orientations.
 */
package ru.raltenor.discounts.ux.base;

import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import ru.raltenor.discounts.R;

public class BaseDialogFragment extends DialogFragment {

    private void setDialogHeight(View view) {
        if (getActivity() == null || view == null) {
            return;
        }
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Uses heightPixels from the default display as a minimum, e.g. 1920 on a 1080x1920
        // portrait screen; the view may still grow taller.
        view.setMinimumHeight((int) displaymetrics.heightPixels);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogHeight(getView());
    }

    protected void setRightSideDialogPosition(View rootView) {
        setRightSideDialogPosition(rootView, true);
    }

    protected void setRightSideDialogPosition(View rootView, boolean isOpen) {
        if (rootView == null) {
            return;
        }
        // set the position and animation for dialog
        if (getDialog() != null) {
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            // The current window attributes are copied first so only gravity changes; applying a
            // fresh LayoutParams alone would reset the window's size and flags.
            wmlp.copyFrom(getDialog().getWindow().getAttributes());
            wmlp.gravity = Gravity.RIGHT | Gravity.TOP;
            getDialog().getWindow().setAttributes(wmlp);

            // isOpen picks the open or close animation style; the one-argument overload always
            // passes true.
            if (isOpen) {
                getDialog().getWindow().setWindowAnimations(R.style.tab_animate_dialog_fragment);
            } else {
                getDialog().getWindow().setWindowAnimations(R.style.tab_animate_close_dialog_fragment);
            }
        }
        // stretch to screen height
        setDialogHeight(rootView);
    }
}
