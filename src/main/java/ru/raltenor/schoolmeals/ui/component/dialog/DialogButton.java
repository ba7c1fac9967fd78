package ru.raltenor.schoolmeals.ui.component.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

@SuppressWarnings("ALL")
public class DialogButton {
	/**
	 * Идентификатор строкового ресурса
	 */
	private int textRes = 0;

	/**
	 * Непосредственно заданный текст
	 */
	private String text;

	/**
	 * Значение для callback. Приоритет: text > value > textRes
	 */
	private Object  value;

	/**
	 * Флаги выравнивания текста (Gravity).
	 * По умолчанию: по центру
	 */
	public int gravity = Gravity.CENTER;

	/**
	 * Идентификатор ресурса, содержащего drawable для фона кнопки.
	 */
	public int backgroundRes;

	/**
	 * Идентификатор ресурса, содержащего цвет текста кнопки.
	 */
	public int textColorRes;

	/**
	 * Недоступность кнопки
	 */
	public boolean disabled;

	public boolean supportBlue;

	/**
	 * This is the value passed to callbacks, checked as text, then value, then textRes. A button
	 * with nothing set yields Integer 0.
	 */
	public Object getValue() {
		if (this.text != null) {
			return this.text;
		}
		if (this.value != null) {
			return this.value;
		}
		return this.textRes;
	}

	/**
	 * Unlike getValue, an empty text string falls through to value or to the string resource.
	 */
	public String getText(final Context context) {
		if (!TextUtils.isEmpty(this.text)) {
			return this.text;
		}
		if (this.value != null) {
			return String.valueOf(this.value);
		}
		return context.getString(this.textRes);
	}

	/**
	 * Строка задает текст, Integer — идентификатор строкового ресурса, прочее — значение
	 */
	public void setValue(Object value) {
		// Null goes to the last branch and leaves value null. A String set later does not clear
		// value, but getValue still prefers text.
		if (value instanceof String) {
			this.text = (String) value;
		} else if (value instanceof Integer) {
			this.textRes = (Integer) value;
		} else {
			this.value = value;
		}
	}
}
