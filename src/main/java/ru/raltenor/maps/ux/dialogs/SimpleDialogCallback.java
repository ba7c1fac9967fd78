/*
 * Callback that receives a tag and the dialog it came from.
 */
package ru.raltenor.maps.ux.dialogs;

import android.app.Dialog;

public interface SimpleDialogCallback 
{
	void callback(Object tag, Dialog dialog);
}
