/*
 * A MessageBox bound to a single tag that turns service status codes into calls on its listener.
 * It also provides static helpers that store and read an error message in a result Bundle under
 * one key.
 */
package ru.raltenor.discounts.service.local;

import android.os.Bundle;
import android.os.Handler;

import ru.raltenor.discounts.service.MessageBox;

public class LSMessageBox extends MessageBox {

	public interface LSMessageBoxListener {

		public void onHandleRemoteStatusRunning(Bundle data);

		public void onHandleRemoteStatusFinished(Bundle data);

		public void onHandleRemoteStatusError(Bundle data);

	}

	public static final String EXTRA_MESSAGE = "extra_message";

	private LSMessageBoxListener listener;
	private int tagId;

	/**
	 * new Handler() binds to the constructing thread's looper, so this must be built on a thread
	 * that has one.
	 */
	public LSMessageBox(LSMessageBoxListener listener, int tagId) {
		super(new Handler());
		this.listener = listener;
		this.tagId = tagId;
	}

	@Override
	public void onReceiveMessage(int tagId, int status, Bundle data) {
		// A status for a different tag throws instead of being ignored.
		if (this.tagId != tagId)
			throw new UnsupportedOperationException(
					"No such handler with tagId=" + tagId);

		// 1 = running, 2 = finished, 3 = error
		switch (status) {
		// Status codes other than 1, 2 and 3 fall through the switch with no listener call.
		case 1:
			listener.onHandleRemoteStatusRunning(data);
			break;
		case 2:
			listener.onHandleRemoteStatusFinished(data);
			break;
		case 3:
			listener.onHandleRemoteStatusError(data);
			break;
		}
	}

	public static void setMessageToData(Bundle data, String message) {
		data.putString(EXTRA_MESSAGE, message);
	}

	public static String getMessageFromData(Bundle data) {
		return data.getString(EXTRA_MESSAGE);
	}

}
