/*
 * Static shortcuts for showing progress dialogs, fragment containers and button dialogs. Most show
 * overloads fill in defaults and lead into the full show method. That method copies the title, the
 * message and each button's name, background and text colour into SimpleDialogParams, then hands
 * them to SimpleDialogFragment.showDialog with a callback. The callback gets a tag and the dialog,
 * and the default callbacks here just dismiss the dialog. The error helpers add a red OK button
 * and choose a fallback message.
 */
package ru.raltenor.maps.ux.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import androidx.fragment.app.FragmentActivity;

import app.fragment.base.NavigationFragment;

import ru.raltenor.base.services.ReasonException;
import ru.raltenor.maps.R;

public class DialogUtils 
{
	public static RaltenorProgressDialog createProgressDialog(Context context)
	{
		// The context is wrapped in the progress_dialog style, and the same style is also passed
		// as the dialog theme.
		Context creationContext = new ContextThemeWrapper(context, R.style.progress_dialog);
		RaltenorProgressDialog dialog = new RaltenorProgressDialog(creationContext, R.style.progress_dialog);
		// The dialog is returned unshown and cannot be cancelled by back or by an outside touch,
		// so the caller must dismiss it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	
	public static RaltenorProgressDialog showProgressDialog(Context context, String message)
	{
		Context creationContext = new ContextThemeWrapper(context, R.style.progress_dialog);
		RaltenorProgressDialog dialog = new RaltenorProgressDialog(creationContext, R.style.progress_dialog);
		dialog.setMessage(message);
		// Unlike createProgressDialog, this dialog can be cancelled with back but not by touching
		// outside, and it is already showing when returned.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}
	
	public static DialogFragmentContainer show(FragmentActivity activity,
			NavigationFragment fragment)
	{
		return DialogFragmentContainer.showDialog(activity, fragment);
	}
	
	public static void showFromHtml(FragmentActivity activity, String html)
	{
		// There is no title. The html becomes the message with isMessageHtml set, under a single
		// OK button that dismisses the dialog.
		show(activity, null, html, true, new int[] {R.string.ok}, null, null,  new SimpleDialogCallback() 
		{ 	
			@Override
			public void callback(Object tag, Dialog dialog) 
				{dialog.dismiss();}
		});
	}
	
	public static void show(FragmentActivity activity, String timeString, 
			int timeColorId)
	{
		// timeString ends up as the message, not the title, because the overload below passes null
		// as the title. timeColorId becomes the OK button's background resource.
		show(activity, timeString, new int[] {R.string.ok}, new int[] {timeColorId}, null, new SimpleDialogCallback() 
		{ 	
			@Override
			public void callback(Object tag, Dialog dialog) 
				{dialog.dismiss();}
		});
	}
	
	public static void show(FragmentActivity activity, String text)
	{
		show(activity, text, new SimpleDialogCallback() 
		{ 	
			@Override
			public void callback(Object tag, Dialog dialog) 
				{dialog.dismiss();}
		});
	}
	
	public static void showError(FragmentActivity activity, String title, String errorText)
	{
		showError(activity, title, errorText, new SimpleDialogCallback() 
		{ @Override
			public void callback(Object tag, Dialog dialog) {dialog.dismiss();}});
	}
	
	public static void showError(FragmentActivity activity, String title, String errorText, SimpleDialogCallback callback)
	{
		show(activity, title, errorText, false, new int[] {R.string.ok}, 
				new int[] {R.drawable.maps_bg_dialog_red_bottom_button}, null, callback);
	}
	
	public static void show(FragmentActivity activity, String title, 
			SimpleDialogCallback callback)
	{
		show(activity, title, new int[] {R.string.ok}, callback);
	}
	
	public static void show(FragmentActivity activity, String title, 
			String message)
	{
		show(activity, title, message, new SimpleDialogCallback() 
		{ 	
			@Override
			public void callback(Object tag, Dialog dialog) 
				{dialog.dismiss();}
		});
	}
	
	public static void showExitDialog(FragmentActivity activity, 
			SimpleDialogCallback callback)
	{
		SimpleDialogParams params = new SimpleDialogParams();
		params.message = activity.getString(R.string.vy_uvereny_chto_hotite_viyti);
		params.cancelable = true;
		// Buttons are added in order, R.string.da first and then R.string.net. Unlike the other
		// dialogs here, this one is cancelable.
		params.addButton(R.string.da);
		params.addButton(R.string.net);
		SimpleDialogFragment.showDialog(params, activity, callback);
	}
	
	public static void show(FragmentActivity activity, String title, 
			String message,	SimpleDialogCallback callback)
	{
		show(activity, title, message, false, new int [] {R.string.ok}, 
				null, null, callback);
	}
	
	public static void show(FragmentActivity activity, String title, 
			String message,	int[] btnNameResIds, int[] btnBackgroundResIds,
			int[] btnTextColorResIds, SimpleDialogCallback callback)
	{
		show(activity, title, message, false, btnNameResIds, btnBackgroundResIds, btnTextColorResIds, callback);
	}
	
	public static void show(FragmentActivity activity, String title, 
			int[] btnNameResIds, SimpleDialogCallback callback)
	{
		show(activity, title, btnNameResIds, null, null, callback);
	}
	
	private static int getResourceFromArray(int index, int[] resIds)
	{
		// A null array gives 0 for every button. A non-null array shorter than the button list
		// throws ArrayIndexOutOfBoundsException.
		if(resIds == null)
			return 0;
		
		return resIds[index];
	}
	
	public static void show(FragmentActivity activity, String title, 
			int[] btnNameResIds, int[] btnBackgroundResIds, int[] btnTextColorResIds, 
			SimpleDialogCallback callback)
	{
		// The title argument moves into the message slot and the real title is null, so these
		// dialogs carry only a message.
		show(activity, null, title, false, btnNameResIds, btnBackgroundResIds, btnTextColorResIds, callback);
	}
	
	public static void show(FragmentActivity activity, String title, 
			String message,	boolean isMessageHtml,
			int[] btnNameResIds, int [] btnBackgroundResIds,
			int[] btnTextColorResIds,
			SimpleDialogCallback callback)
	{	
		SimpleDialogParams params = new SimpleDialogParams();
		params.title = title;
		params.message = message;
		params.isMessageHtml = isMessageHtml;
		// Every dialog built here is non-cancelable, so closing it is left to the callback.
		params.cancelable = false;
		
		// Button i takes btnNameResIds[i] and the i-th entry of each style array, and
		// btnNameResIds must not be null. For example, names {ok, cancel} with backgrounds {red}
		// throw at i = 1.
		for(int i = 0; i < btnNameResIds.length; i++)
			params.addButton(btnNameResIds[i], getResourceFromArray(i, btnBackgroundResIds),
					getResourceFromArray(i, btnTextColorResIds));
		
		SimpleDialogFragment.showDialog(params, activity, callback);
	}
	
	public static void show(FragmentActivity activity, String title, 
			String message, String[] btns, SimpleDialogCallback callback)
	{
		SimpleDialogParams params = new SimpleDialogParams();
		params.title = null;
		params.message = message;
		params.isMessageHtml = false;
		params.cancelable = false;
		
		// String labels get no background or text colour resource, which is 0 for each.
		for(int i = 0; i < btns.length; i++)
			params.addButton(btns[i], getResourceFromArray(i, null),
					getResourceFromArray(i, null));
		
		SimpleDialogFragment.showDialog(params, activity, callback);
	}
	
	public static void showErrorWithFeedback(final FragmentActivity activity, ReasonException error)
	{
		showErrorWithFeedback(activity, error, null);
	}
	
	public static void showErrorWithFeedback(final FragmentActivity activity, ReasonException error, String message)
	{
		showErrorWithFeedback(activity, error, message, null, null);
	}
	
	public static void showErrorWithFeedback(final FragmentActivity activity, String message)
	{
		showErrorWithFeedback(activity, null, message);
	}
	
	public static void showErrorWithFeedback(final FragmentActivity activity, ReasonException error, String message, int[] btns, 
			SimpleDialogCallback callback)
	{
		showErrorWithFeedback(activity, error, message, btns, null, null, callback);
	}
	
	public static void showErrorWithFeedback(final FragmentActivity activity, ReasonException error, 
			String message, int[] btns, 
			int[] btnsColors, int[] btnsTextColors,
			SimpleDialogCallback callback)
	{
		if(btns == null)
		{
			// With no buttons given, a single OK with the red background is used and any
			// btnsColors passed in is replaced. btnsTextColors is kept.
			btns = new int[]{R.string.ok};
			btnsColors = new int[]{R.drawable.maps_bg_dialog_red_bottom_button};
		}
		
		final SimpleDialogCallback ffCallback = callback;
		
		SimpleDialogCallback simpleDialogCallback = new SimpleDialogCallback()
		{	
			@Override
			public void callback(Object tag, Dialog dialog)
			{
				// This equals compares the tag with the autoboxed id. The feedback resource closes
				// the dialog without reaching the caller's callback. Other tags go to that
				// callback, or simply dismiss the dialog when there is none.
				if(tag.equals(R.string.feedback)) 
				{
					dialog.dismiss();
				}
				else 
				{
					if(ffCallback != null)
						ffCallback.callback(tag, dialog);
					else
						dialog.dismiss();
				}
			}
		};
		
		
		SimpleDialogParams params = new SimpleDialogParams();
		
		params.message = message;
				
		// The message is chosen in order: the explicit message, then the exception's user message,
		// then R.string.pri_obmene_dannyh_proizoshla_oshibka. For example, message "" with an
		// error gives error.getUserMessage(activity).
		if(TextUtils.isEmpty(message) && error != null)
			params.message = error.getUserMessage(activity);
		
		if(TextUtils.isEmpty(params.message))
			params.message = activity.getString(R.string.pri_obmene_dannyh_proizoshla_oshibka);
		
		params.cancelable = false;
		params.isMessageHtml = false;
		params.showFeedback = false;
		params.title = activity.getString(R.string.error);
		
		for(int i = 0; i < btns.length; i++)
			params.addButton(btns[i], getResourceFromArray(i, btnsColors),
					getResourceFromArray(i, btnsTextColors));
		
		SimpleDialogFragment.showDialog(params, activity, simpleDialogCallback);
	}
}
