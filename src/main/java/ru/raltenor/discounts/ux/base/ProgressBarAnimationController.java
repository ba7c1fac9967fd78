/*
 * Shows a modal progress dialog over a BaseFragmentActivity while a refresh of the progress-bar
 * animation type runs. Start and stop calls for any other type are ignored. The started flag makes
 * repeated starts or stops do nothing, and the optional listener is told only of real transitions.
 * Pressing back cancels the dialog, which stops the remote request via RemoteRequest with a cancel
 * message box from the activity; that box's callback then stops the animation.
 */
package ru.raltenor.discounts.ux.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.service.RemoteRequest;

public class ProgressBarAnimationController implements RefreshAnimation {

    /**
     * Public and not final, so the type this controller answers to can be changed for all
     * instances at once.
     */
    public static AnimationType ANIMATION_TYPE = AnimationType.PROGRESS_BAR;
    private final BaseFragmentActivity activity;
    private boolean refreshAnimationStarted = false;
    private OnRefreshStateChangeListener onRefreshStateChangeListener;
    private Dialog dialog;

    public ProgressBarAnimationController(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    private void dismissDialog() {
        if (dialog == null) {
            return;
        }

        try {
            dialog.dismiss();
        } catch(Exception e) {
            // do nothing
        }
    }

    @Override
    public boolean isRefreshAnimationStarted(AnimationType type) {
        // A null type is treated as matching, so it asks whether this controller's animation is
        // running at all.
        if (type != null && !ANIMATION_TYPE.equals(type)) {
            return false;
        }

        return refreshAnimationStarted;
    }

    @Override
    public void setOnRefreshStateChangeListener(OnRefreshStateChangeListener onRefreshStateChangeListener) {
        this.onRefreshStateChangeListener = onRefreshStateChangeListener;
    }

    void setVisibilityProgressBar(boolean isToShow) {
        // Hiding dismisses and drops the dialog. Showing is skipped if one is already visible;
        // otherwise a new dialog replaces the reference.
        if(!isToShow) {
            dismissDialog();
            dialog = null;
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new Dialog(activity, R.style.TransparentDialog) {

            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // setCancelable(false) turns off the default back and outside-touch cancel, so
                // back is handled here on key release and routed through cancel to the listener
                // below.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        this.cancel();
                    }
                }
                return super.dispatchKeyEvent(event);
            }
        };
        dialog.setContentView(R.layout.custom_progress_dialog);
        dialog.setCancelable(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                RemoteRequest.stopWithCallback(activity,
                        activity.createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {
                            @Override
                            public void onCancel() {
                                activity.stopRefreshAnimation(ANIMATION_TYPE);
                            }
                        }));
            }
        });
        try {
            // Not shown once the activity is finishing or has called finish, though the dialog is
            // still kept. Any failure to show is swallowed.
            if(!activity.isFinishing() && activity.isCallFinish() == false) {
                dialog.show();
            }
        } catch (Exception e) {
            //catch any exception
        }
    }

    @Override
    public void startRefreshAnimation(AnimationType animationType) {
        if (!ANIMATION_TYPE.equals(animationType)) {
            return;
        }

        if(refreshAnimationStarted) {return;}
        if (onRefreshStateChangeListener != null) {
            // The listener hears of the start before the flag is set and the dialog appears.
            onRefreshStateChangeListener.animationStarted(animationType);
        }
        refreshAnimationStarted = true;
        setVisibilityProgressBar(true);
    }

    @Override
    public void stopRefreshAnimation(AnimationType animationType) {
        if (!ANIMATION_TYPE.equals(animationType)) {
            return;
        }

		if(refreshAnimationStarted == false) {return;}
        if (onRefreshStateChangeListener != null) {
            onRefreshStateChangeListener.animationStopped(animationType);
        }
		refreshAnimationStarted = false;
        setVisibilityProgressBar(false);
	}
    
    @Override
    public void stopRefreshAnimationWithError(AnimationType animationType, Object tag) {
        if (!ANIMATION_TYPE.equals(animationType)) {
            return;
        }

		// Same as stopRefreshAnimation, but the listener receives the error tag instead of a plain
		// stop.
		if(refreshAnimationStarted == false) {return;}
        if (onRefreshStateChangeListener != null) {
            onRefreshStateChangeListener.animationStoppedWithError(animationType, tag);
        }
		refreshAnimationStarted = false;
        setVisibilityProgressBar(false);
	}
}
