/*
 * Holds the settings for SimpleDialogFragment and is converted to and from a Bundle through
 * BundleSerializable. The builder-style addButton overloads append ButtonItem entries in display
 * order, and isLast and isSingleButtonDialog let the fragment choose button styles by position.
 */
package ru.raltenor.maps.ux.dialogs;

import android.view.Gravity;

import java.util.ArrayList;
import java.util.List;

import app.fragment.base.BundleSerializable;

import ru.raltenor.maps.R;

public class SimpleDialogParams extends BundleSerializable {

	public String title;
	public String message;
	public boolean showFeedback = false;
	public boolean isMessageHtml = false;
	public int msgDelimiterLayoutResId = 0;
	public int msgTextSizeResId = 0;
	public boolean cancelable = true;
	public List<ButtonItem> buttons = new ArrayList<ButtonItem>();

	public boolean isLast(ButtonItem b) {
		// Uses indexOf, so a duplicate item is judged by its first occurrence; on an empty list -1
		// equals -1, so any item counts as last.
		return buttons.indexOf(b) == buttons.size() - 1;
	}
	
	public boolean isSingleButtonDialog() {
		return buttons.size() == 1;
	}

	/**
	 * Adds an orange delimiter under the message and a larger message text size on top of the
	 * message and cancelable settings.
	 */
	public static SimpleDialogParams createDialogAsListParams(String message, boolean cancelable) {
		SimpleDialogParams params = new SimpleDialogParams(message, cancelable);
		params.msgDelimiterLayoutResId = R.layout.raltenor_maps_delimiter_horizontal_orange;
		params.msgTextSizeResId = R.dimen.text_size_large;
		return params;
	}
	
	public SimpleDialogParams(String message, boolean cancelable) {
		super();
		this.message = message;
		this.cancelable = cancelable;
	}
	
	public SimpleDialogParams() {
		super();
	}

	/**
	 * Zero ids mean no explicit background or colour, so the fragment picks them by position;
	 * gravity defaults to centre and the button is enabled.
	 */
	public SimpleDialogParams addButton(Object name) {
		return addButton(name, 0 ,0);
	}
	
	public SimpleDialogParams addButton(Object name, int backgroundId , int textColorId) {
		return addButton(name, backgroundId , textColorId, Gravity.CENTER);
	}
	
	public SimpleDialogParams addButton(Object name, int backgroundId , int textColorId, int gravity) {
		return addButton(name, backgroundId , textColorId, gravity, false);
	}

	public SimpleDialogParams addButton(Object name, int backgroundId , int textColorId
			, int gravity, boolean disable) {
		ButtonItem b = new ButtonItem();
		b.setName(name);
		b.backgroundResId = backgroundId;
		b.textColorResId = textColorId;
		b.gravity = gravity;
		b.disable = disable;
		buttons.add(b);
		return this;
	}
}
