/*
 * Dialog fragment that hosts a NavigationFragment inside a frame with an optional title row.
 * showDialog builds the container, stores a title in the arguments if there is one, sets the
 * no-title style and dialog theme, assigns the content fragment and shows the dialog.
 * onViewCreated then places that fragment into fl_content through the child fragment manager.
 * Cancel and dismiss events reach the optional listeners after the base class has handled them.
 */
package ru.raltenor.maps.ux.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.fragment.base.NavigationFragment;

import ru.raltenor.maps.R;

public class DialogFragmentContainer extends SimpleDialogFragment
{
	private NavigationFragment fragment;
	private DialogInterface.OnDismissListener onDismissListener;
	private DialogInterface.OnCancelListener onCancelListener;
	
	private void setVisibility(LinearLayout root,
			int resId, int visibility)
	{
		if(root == null)
			return;
		
		View view = root.findViewById(resId);
		if(view == null)
			return;
		
		view.setVisibility(visibility);
	}
	
	public static DialogFragmentContainer showDialog(FragmentActivity activity,
			NavigationFragment fragment)
	{
		return showDialog(activity, fragment, null);
	}
	
	public static DialogFragmentContainer showDialog(FragmentActivity activity,
			NavigationFragment fragment, String title)
	{
		DialogFragmentContainer dialog = new DialogFragmentContainer();
		
		FragmentManager fm = activity.getSupportFragmentManager();
		
		// Arguments are set only for a non-empty title, so a null or empty title adds no arguments
		// at all.
		if(!TextUtils.isEmpty(title))
		{
			SimpleDialogParams params = new SimpleDialogParams();
			params.title = title;
			dialog.setArguments(putDataToBundle(params, null));
		}
		
		
		int style = SimpleDialogFragment.STYLE_NO_TITLE;
		int theme = R.style.dialog_fragment;
		dialog.setStyle(style, theme);
		
		// The content fragment is kept only in this field, not in the arguments. It must be set
		// before show so that onViewCreated can attach it.
		dialog.setContentFragment(fragment);
		dialog.show(fm, "dialog");
		return dialog;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) 
	{
		super.onCancel(dialog);
		if(onCancelListener != null)
			onCancelListener.onCancel(dialog);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		// The dialog's dismiss listener is cleared before the base class handles the configuration
		// change.
		getDialog().setOnDismissListener(null);
		
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if(savedInstanceState != null)
		{
			// Retention is turned on only when the fragment is being recreated from saved state.
			setRetainInstance(true);
		}
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
        Dialog dialog = new Dialog(getActivity(), R.style.dialog_fragment);
        return dialog;
    }
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	LinearLayout root = (LinearLayout)inflater.
    			inflate(R.layout.raltenor_maps_fragment_dialog_container,
    								null, false);
    	
    	if(hasTitle())
    	{
    		// The title row is made visible only when a title exists. Otherwise its visibility
    		// stays as the layout defines it.
    		LinearLayout llTitle = (LinearLayout)root.findViewById(R.id.ll_title); 
    		llTitle.setVisibility(View.VISIBLE);
    		((TextView)root.findViewById(R.id.tv_title)).setText(getTitle());
    	}
    	
    	return root;
    }
	
	
	@Override
	public void onDismiss(DialogInterface dialog) 
	{
		super.onDismiss(dialog);
		
		if(onDismissListener != null)
			onDismissListener.onDismiss(dialog);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		
		// If no content fragment was set, for example on an instance created without
		// setContentFragment, the dialog closes itself. The state-loss variant does not throw if
		// state is already saved.
		if(fragment == null)
		{
			dismissAllowingStateLoss();
			return;
		}
		
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// replace swaps out anything already in fl_content, so running this again does not stack
		// fragments.
		ft.replace(R.id.fl_content, fragment);
		ft.commit();
	}
	
	public void setContentFragment(NavigationFragment fragment)
	{
		this.fragment = fragment;
	}
	
	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener)
	{
		this.onDismissListener = onDismissListener;
	}
	
	public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener)
	{
		this.onCancelListener = onCancelListener;
	}
	

}
