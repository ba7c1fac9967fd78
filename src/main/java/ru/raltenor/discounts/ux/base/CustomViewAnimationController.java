/*
 * Shows a progress indicator as a custom view on the activity's action bar while a refresh of the
 * custom-view animation type runs. Start and stop calls for other types are ignored. A started
 * flag makes a repeated start or stop do nothing, so the listener hears each transition once. With
 * the exit button the progress button layout is shown, and without it the plain progress layout.
 */
package ru.raltenor.discounts.ux.base;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;

import ru.raltenor.discounts.R;

public class CustomViewAnimationController implements RefreshAnimation {

	public enum CustomViewType {
		WITH_EXIT_BUTTON,
		WITHOUT_EXIT_BUTTON,
	}
    /**
     * The field is static and public, so changing it changes which animation type every instance
     * answers to.
     */
    public static AnimationType ANIMATION_TYPE = AnimationType.CUSTOM_VIEW;

	private boolean refreshAnimationStarted = false;
	private final BaseFragmentActivity activity;
	private CustomViewType customViewType;
	private OnRefreshStateChangeListener onRefreshStateChangeListener;

	public CustomViewAnimationController(BaseFragmentActivity activity, CustomViewType customViewType) {
		this.activity = activity;
		this.customViewType = customViewType;
	}

	public static void setExitButtonWithProgressBar(final BaseFragmentActivity activity, final int visibility, CustomViewType customViewType) {

		ActionBar actionBar = activity.getSupportActionBar();
		if (actionBar == null) {
			return;
		}

		View customObject = inflateCustomView(activity, visibility, customViewType);

		// inflateCustomView returns null whenever visibility is not VISIBLE, for either type, so
		// every stop removes the custom view and hides custom display on the bar.
		if (customObject == null) {
			actionBar.setDisplayShowCustomEnabled(false);
			actionBar.setCustomView(null);
			return;
		}

		// The view wraps its width, fills the bar's height and sits at the right, centred
		// vertically.
		actionBar.setCustomView(customObject,
				new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT));

		// show the custom view on the actionbar
		actionBar.setDisplayShowCustomEnabled(true);
	}

	private static View inflateCustomView(BaseFragmentActivity activity, final int visibility, CustomViewType customViewType) {
		final LayoutInflater inflater = LayoutInflater.from(activity);
		View customObject = null;

		if (CustomViewType.WITH_EXIT_BUTTON == customViewType && visibility == View.VISIBLE) {
			customObject = inflater.inflate(R.layout.button_progress, null);
		} else if (CustomViewType.WITHOUT_EXIT_BUTTON == customViewType && visibility == View.VISIBLE) {
			customObject = inflater.inflate(R.layout.custom_view_progress, null);
		} else if (CustomViewType.WITHOUT_EXIT_BUTTON == customViewType && visibility != View.VISIBLE) {
			customObject = null;
		}

		return customObject;
	}

	@Override
	public boolean isRefreshAnimationStarted(AnimationType animationType) {
		// A null type counts as a match and reports the started flag; only a different non-null
		// type answers false. Start and stop, by contrast, ignore a null type, because
		// ANIMATION_TYPE.equals(null) is false.
		if (animationType != null && !ANIMATION_TYPE.equals(animationType)) {
			return false;
		} else {
			return refreshAnimationStarted;
		}
	}

    /**
     * Sets a OnRefreshStateChangeListener to be used for changing screen state for refresh actions
     *
     * @param onRefreshStateChangeListener
     */
    @Override
    public void setOnRefreshStateChangeListener(OnRefreshStateChangeListener onRefreshStateChangeListener) {
        this.onRefreshStateChangeListener = onRefreshStateChangeListener;
    }

    @Override
    public void startRefreshAnimation(AnimationType animationType) {
        if (!ANIMATION_TYPE.equals(animationType)) {
			return;
		}
		if (refreshAnimationStarted) {
			return;
		}
		if (onRefreshStateChangeListener != null) {
			onRefreshStateChangeListener.animationStarted(animationType);
		}
		refreshAnimationStarted = true;
		setExitButtonWithProgressBar(activity, View.VISIBLE, customViewType);
	}

    @Override
    public void stopRefreshAnimation(AnimationType animationType) {
        if (!ANIMATION_TYPE.equals(animationType)) {
			return;
		}
		if (!refreshAnimationStarted) {
			return;
		}
		if (onRefreshStateChangeListener != null) {
			onRefreshStateChangeListener.animationStopped(animationType);
		}
		refreshAnimationStarted = false;
		setExitButtonWithProgressBar(activity, View.INVISIBLE, customViewType);
	}

    @Override
    public void stopRefreshAnimationWithError(AnimationType animationType, Object errorMessage) {
        if (!ANIMATION_TYPE.equals(animationType)) {
			return;
		}
		if (!refreshAnimationStarted) {
			return;
		}
		if (onRefreshStateChangeListener != null) {
			onRefreshStateChangeListener.animationStoppedWithError(animationType, errorMessage);
		}
		refreshAnimationStarted = false;
		setExitButtonWithProgressBar(activity, View.INVISIBLE, customViewType);
	}

}
