/*
 * Describes a message dialog as plain data: title, message, an ordered list of DialogButton
 * entries and flags for cancelling, closing, icon, gravity and button visibility. Each add method
 * builds one button, appends it to the end of buttons and returns this, so calls chain and the
 * list keeps the order of the calls.
 */
package ru.raltenor.schoolmeals.ui.component.dialog;

import android.view.Gravity;

import java.util.ArrayList;
import java.util.List;

import app.fragment.base.BundleSerializable;

public class MessageDialog extends BundleSerializable {
	
	public String title;
	
	public String message;
	
	public List<DialogButton> buttons = new ArrayList<DialogButton>();

	public boolean cancelable = false;
	
	public boolean closeable = false;
	
	public int iconRes = 0;
	
	public int gravity = 0x00;
	
	public boolean buttonsVisible = true;
	
	public MessageDialog addDefaultButton(Object text, int positiveButton, int dialogStyle) {
		return addButtonWithStyle(text, positiveButton, dialogStyle, Gravity.CENTER);
	}
	
	public MessageDialog addButtonWithStyle(Object text, int positiveButton, int dialogStyle, int gravity) {
		return addButtonFull(text, positiveButton, dialogStyle, gravity, false);
	}
	
	/**
	 * The tag argument is stored as the button's backgroundRes and dialogStyle as its
	 * textColorRes.
	 */
	public MessageDialog addButtonFull(Object text, int tag, int dialogStyle, int gravity, boolean supportBlue) {
		DialogButton button = new DialogButton();
		button.setValue(text);
		button.backgroundRes = tag;
		button.textColorRes = dialogStyle;
		button.gravity = gravity;
		button.supportBlue = supportBlue;
		this.buttons.add(button);
		return this;
	}

	/**
	 * indexOf matches by equals and gives -1 for an absent button; with an empty list size() - 1
	 * is also -1, so any button then counts as last.
	 */
	public boolean isLastButton(DialogButton button) {
		return buttons.indexOf(button) == buttons.size() - 1;
	}
	
	public boolean isSingleButtonDialog() {
		return buttons.size() == 1;
	}
}
