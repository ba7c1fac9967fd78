/*
 * AlertDialog that shows a progress bar and a message from a custom layout. A message set before
 * onCreate is held and applied once the views exist. The static show helpers build, configure and
 * display one in a single call.
 */
package ru.raltenor.maps.ux.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.raltenor.maps.R;

public class RaltenorProgressDialog extends AlertDialog 
{
	private ProgressBar pbProgress;
	private TextView tvMessage;
	// Message set before the view was created; applied in onCreate
	private CharSequence message;
	
	public static RaltenorProgressDialog show(Context context, CharSequence title, CharSequence message)
	{
		return show(context, title, message, false, null);
	}
	
	public static RaltenorProgressDialog show(Context context, CharSequence title, CharSequence message, boolean cancelable)
	{
		return show(context, title, message, cancelable, null);
	}
	
	public static  RaltenorProgressDialog show(Context context, CharSequence title, CharSequence message, boolean cancelable, DialogInterface.OnCancelListener onCancelListener)
	{
		// This uses the default-theme constructor, unlike DialogUtils, which passes the
		// progress_dialog style.
		RaltenorProgressDialog dialog = new RaltenorProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(onCancelListener);
		dialog.show();
		return dialog;
	}
	
    public RaltenorProgressDialog(Context context) 
    {
        super(context);
    }
    
    public RaltenorProgressDialog(Context context, int theme) 
    {
    	 super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.raltenor_maps_progress_dialog,	null);
        pbProgress = (ProgressBar) view.findViewById(R.id.pb_progress);
        tvMessage = (TextView) view.findViewById(R.id.tv_message);
        // setView and the held message are applied before super.onCreate, which builds the
        // AlertDialog content from the view set here.
        setView(view);
        if(message != null)
        	setMessage(message);
        super.onCreate(savedInstanceState);
    }
    
	@Override
	public void setMessage(CharSequence message) 
	{
		// pbProgress serves as the sign that onCreate has run, since both views are looked up
		// there together. Before that the text is only stored.
		if(pbProgress != null)
			tvMessage.setText(message);
		else
			this.message = message;
	} 
}
