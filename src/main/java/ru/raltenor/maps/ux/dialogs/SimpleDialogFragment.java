/*
 * Builds and shows a configurable dialog from a SimpleDialogParams object carried in the fragment
 * arguments, and reports button and feedback taps to a SimpleDialogCallback. The static factories
 * serialize the params into a nested bundle and, for a fragment host, also record the host's
 * canonical class name. On creation the params are restored and, when a name was stored, wrapped
 * in a proxy that resolves the parent fragment lazily on the first tap. onCreateDialog applies the
 * cancel rules, then onCreateView inflates one of two layouts by button count and fills in title,
 * message, an optional delimiter and one button per item. The params must be present before
 * onCreateDialog runs, because their fields are read there without a null check.
 */
package ru.raltenor.maps.ux.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import app.fragment.base.BundleSerializable;
import app.fragment.base.NavigationFragment;

import ru.raltenor.maps.R;
import ru.raltenor.utils.Logger;

public class SimpleDialogFragment extends DialogFragment {
	
	/**
	 * Button count at or above which the scroll-view layout is chosen: with 4 buttons the scroll
	 * layout is used, with 3 the plain one.
	 */
	private static final int COUNT_BUTTON_WITH_SCROLL_VIEW = 4;
	private static final String EXTRA_PARAMS = "extra_params";
	private static final String EXTRA_CALLBACK_CLASS_NAME = "extra_callback_class_name";
	private SimpleDialogParams params;
	/**
	 * Set either in onCreate from the stored class name or directly through
	 * setSimpleDialogCallback; while it is null, taps do nothing.
	 */
	private SimpleDialogCallback simpleDialogCallback;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		getDialog().setOnDismissListener(null);
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Resolves the target by class name rather than by reference, so the name kept in the
	 * arguments can be matched again against whatever parent fragment the dialog is attached to
	 * after recreation.
	 */
	private class ProxySimpleDialogCallback implements SimpleDialogCallback {
		private SimpleDialogCallback callback; 
		private String callbackClassName;
		
		ProxySimpleDialogCallback(String callbackClassName){
			this.callbackClassName = callbackClassName;
		}
		
		/**
		 * Only the immediate parent fragment is checked; no parent, or a parent of another class,
		 * yields null.
		 */
		public SimpleDialogCallback findFragmentWithCallback() {
			Fragment root = getParentFragment();
			if (root == null) {
				return null;
			}
			String className = root.getClass().getCanonicalName();
			
			return callbackClassName.equals(className) ? (SimpleDialogCallback) root : null;
		}
		
		/**
		 * A found target is cached; a null lookup is not cached and is retried on the next call.
		 */
		public SimpleDialogCallback getCallback(){
			if (callback == null){
				callback = findFragmentWithCallback();
			}
			return callback;
		}

		@Override
		public void callback(Object data, Dialog dialog) {
			getCallback().callback(data, dialog);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
            setRetainInstance(true);
        }
		
		if (getArguments() != null) {
			if (getArguments().containsKey(EXTRA_PARAMS)) {
				// Rebuilt from the nested bundle that putDataToBundle wrote under EXTRA_PARAMS.
				params = BundleSerializable.fromBundle(getArguments().getBundle(EXTRA_PARAMS), SimpleDialogParams.class);
			}
			if (getArguments().containsKey(EXTRA_CALLBACK_CLASS_NAME)){
				String callbackClassName = getArguments().getString(EXTRA_CALLBACK_CLASS_NAME);
				// Only a class name survives in the arguments, so the proxy looks the callback up
				// later instead of holding a reference.
				simpleDialogCallback = new ProxySimpleDialogCallback(callbackClassName);
			}
		}
	}
	
	/**
	 * Stores params as a nested bundle and, when callback is non-null, only its canonical class
	 * name; the callback object itself is not stored.
	 */
	protected static Bundle putDataToBundle(SimpleDialogParams params, Object callback){
		Bundle bundle = new Bundle();
		Bundle paramsBundle = params.toBundle();
		bundle.putBundle(EXTRA_PARAMS, paramsBundle);
		if (callback != null){
			bundle.putString(EXTRA_CALLBACK_CLASS_NAME, callback.getClass().getCanonicalName());
		}
		return bundle;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		Dialog dialog = new Dialog(getActivity(), R.style.dialog_fragment);
		dialog.setCancelable(params.cancelable);
		dialog.setCanceledOnTouchOutside(params.cancelable);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consumes the back key when the dialog is not cancelable, so it stays open; every
				// other key falls through to default handling.
				if (!params.cancelable && keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}			
		});
	    return dialog;
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// The layout depends on the button count via getLayoutId.
		View root = inflater.inflate(getLayoutId(), null, false);
		LinearLayout rootLayout = (LinearLayout) root.findViewById(R.id.ll_rootLayout);
		// The title bar is shown when either a title or the feedback icon is needed, and the title
		// text is set only when it is non-empty.
		if (params.showFeedback || hasTitle()) {
			root.findViewById(R.id.ll_title).setVisibility(View.VISIBLE);
			if (hasTitle()){
				((TextView)root.findViewById(R.id.tv_title)).setText(params.title);
			}
			if (params.showFeedback) {
				View feedbackView = root.findViewById(R.id.iv_feedback);
				feedbackView.setVisibility(View.VISIBLE);
				feedbackView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (simpleDialogCallback != null){
							// Feedback passes the string resource id R.string.feedback as data,
							// while button taps pass b.getName(), so a callback can tell them
							// apart.
							simpleDialogCallback.callback(R.string.feedback, getDialog());
						}
					}
				});
			}
		}	
		
		TextView message = (TextView) root.findViewById(R.id.tv_message);
		// A null or empty message hides the view; otherwise the HTML flag decides between
		// Html.fromHtml and plain text.
		if (TextUtils.isEmpty(params.message)) {
			message.setVisibility(View.GONE);
		} else if (params.isMessageHtml) {
			message.setText(Html.fromHtml(params.message));
		} else {
			message.setText(params.message);
		}
		
		// A positive resource id overrides the size; it is resolved to pixels, so setTextSize is
		// told the unit is px.
		if(params.msgTextSizeResId > 0) {
			message.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(params.msgTextSizeResId));
		}
		
		if (params.msgDelimiterLayoutResId > 0) {
			addDelimiter(rootLayout);
		}
		
		// Buttons are appended after the message and any delimiter, in list order.
		for (final ButtonItem b : params.buttons) {
			addButton(b, rootLayout);
		}
		return root;
	}

	/**
	 * For example, 48 dp at density 2.0 gives 96 px; the cast truncates any fraction.
	 */
	private int convertDpToPixel(int dp){
	    Resources resources = getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	}
	
	private void addButton(final ButtonItem b, LinearLayout layout) {
		Button button = new Button(getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.BOTTOM;
		button.setLayoutParams(lp);
		// A null transformation shows the name as given, without the theme's all-caps transform.
		button.setTransformationMethod(null);
		button.setMinHeight(convertDpToPixel(48));
		button.setBackgroundResource(getButtonBackground(b));
		button.setTextColor(getButtonTextColor(b));
		button.setText(b.getName(getActivity()));
		// Disabled buttons get no click listener, and getButtonTextColor gives them grey text.
		if (b.disable) {
			button.setEnabled(false);
		} else {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (simpleDialogCallback != null){
						simpleDialogCallback.callback(b.getName(), getDialog());
					}
				}
			});
		}
		layout.addView(button, lp);
		// Gravity and padding are applied after the button is added; the padding is 8 dp on every
		// side.
		int padding = convertDpToPixel(8);
		button.setGravity(b.gravity);
		button.setPadding(padding, padding, padding, padding);
	}
	
	private void addDelimiter(LinearLayout layout) {
		// Repeats the caller's check, so the method does nothing when no delimiter layout is set.
		if(params.msgDelimiterLayoutResId <= 0) {
			return;
		}
		// With layout as the root, the inflated delimiter is attached as its next child.
		View.inflate(getActivity(), params.msgDelimiterLayoutResId, layout);
	}
	
	/**
	 * Precedence: grey when disabled, then an explicit colour, then white for a lone button,
	 * otherwise orange.
	 */
	private int getButtonTextColor(ButtonItem b) {
		if (b.disable) {
			return getResources().getColor(R.color.grey);
		}
		if (b.textColorResId != 0) {
			return getResources().getColor(b.textColorResId);
		}
		// Both conditions together mean the one and only button, which getButtonBackground gives
		// the green background.
		if (params.isLast(b) && params.isSingleButtonDialog()) {
			return getResources().getColor(R.color.white);
		}
		
		return getResources().getColor(R.color.orange);
	}

	/**
	 * An explicit background wins; otherwise the last button gets a bottom style, green when it is
	 * the only one, and every earlier button gets the plain white one.
	 */
	private int getButtonBackground(ButtonItem b) {
		if(b.backgroundResId != 0) {
			return b.backgroundResId;
		}
		if (params.isLast(b)) {
			if (params.isSingleButtonDialog()) {
				return R.drawable.maps_bg_dialog_green_bottom_button;
			}
			return R.drawable.maps_bg_dialog_white_bottom_button;
		}
		return R.drawable.maps_bg_dialog_white_button;
		
	}
	
	private int getLayoutId(){
		if (getSizeOfButton() >= COUNT_BUTTON_WITH_SCROLL_VIEW){
			return R.layout.raltenor_maps_fragment_simpledialogwithsrollview;
		} else {
			return R.layout.raltenor_maps_fragment_simpledialog;
		}
	}
	
	/**
	 * Returns 0 when params or its list is null, so getLayoutId falls back to the plain layout.
	 */
	private int getSizeOfButton(){
		if(params == null || params.buttons == null){
			return 0;
		}
		return params.buttons.size();
	}
	
	protected String getTitle(){
		return hasTitle() ? params.title : "";
	}
	
	protected boolean hasTitle(){
		if (params == null){
			return false;
		}
		return !TextUtils.isEmpty(params.title);
	}
	
	/**
	 * No callback class name is written to the arguments; a callback can be set afterwards with
	 * setSimpleDialogCallback, and the caller must show the fragment.
	 */
	public static SimpleDialogFragment createDialog(SimpleDialogParams params) {
		SimpleDialogFragment dialogFragment = new SimpleDialogFragment();
		Bundle bundle = putDataToBundle(params, null);
		dialogFragment.setArguments(bundle);
		dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fragment);
		return dialogFragment;
	}
	
	/**
	 * The host's class name goes into the arguments and the dialog goes into the host's child
	 * manager, so after recreation the proxy finds the host through getParentFragment.
	 */
	public static <F extends NavigationFragment & SimpleDialogCallback> void showDialog(SimpleDialogParams params, F fragment) {
		SimpleDialogFragment dialogFragment = new SimpleDialogFragment();
		Bundle bundle = putDataToBundle(params, fragment);
		dialogFragment.setArguments(bundle);
		FragmentManager fm = fragment.getChildFragmentManager();
		dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fragment);
		dialogFragment.show(fm, "dialog");
	}
	
	/**
	 * The callback is held only in a field, not in the arguments, so a recreated instance of this
	 * dialog has no callback.
	 */
	public static void showDialog(SimpleDialogParams params, FragmentActivity activity, SimpleDialogCallback callback) {
		SimpleDialogFragment dialogFragment = new SimpleDialogFragment();
		Bundle bundle = putDataToBundle(params, null);
		dialogFragment.setArguments(bundle);
		FragmentManager fm = activity.getSupportFragmentManager();
		// Attach to the child manager of the root of the first visible fragment, if any
		List<Fragment> fragments = fm.getFragments();
		// The first added and visible fragment is taken and walked up to its top-level ancestor,
		// whose child manager is used; if there is none, the activity's manager stays.
		if (fragments != null) {
			for (Fragment f : fragments) {
				if (f != null && f.isAdded() && f.isVisible()) {
					while (f.getParentFragment() != null) {
						f = f.getParentFragment();
					}
					fm = f.getChildFragmentManager();
					break;
				}
			}
		}
		
		dialogFragment.setSimpleDialogCallback(callback);
		dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fragment);
		try {
			
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			fragmentTransaction.add(dialogFragment, null);
			// Committing with state loss allowed lets this run after state has been saved; any
			// exception is logged rather than rethrown.
			fragmentTransaction.commitAllowingStateLoss();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}	

	public void setSimpleDialogCallback(SimpleDialogCallback callback){
		this.simpleDialogCallback = callback;
	}
}
