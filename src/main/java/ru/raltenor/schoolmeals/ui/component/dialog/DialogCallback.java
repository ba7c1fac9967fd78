/*
 * Receives a dialog's chosen value, such as a button value, along with the Dialog itself.
 */
package ru.raltenor.schoolmeals.ui.component.dialog;

import android.app.Dialog;

public interface DialogCallback {

	void callback(Object param, Dialog dialog);
}
