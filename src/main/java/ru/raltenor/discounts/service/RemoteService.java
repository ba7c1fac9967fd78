/*
 * Runs remote requests on the intent service's worker thread. Each request Intent names a
 * RequestMethod, a tag id and a ResultReceiver. onHandleIntent sends code 1 on start;
 * handleIntentByMethod then runs that method's executor and sends code 2 with its Bundle, or code
 * 3 with an error text or resource id. Executors are built reflectively and cached per method in a
 * static LruCache shared by all service instances. Stop requests go out as separate intents
 * carrying stop, callback and clear-queue extras.
 */
package ru.raltenor.discounts.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.collection.LruCache;

import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.io.Executor;
import ru.raltenor.discounts.io.ExecutorFactory;
import ru.raltenor.discounts.io.HandlerException;
import ru.raltenor.discounts.service.executors.CheckDiscountsUpdateExecutor;
import ru.raltenor.discounts.service.executors.DiscountsExecutor;
import ru.raltenor.discounts.service.executors.RequestExecutor;
import ru.raltenor.discounts.utils.Logger;
import ru.raltenor.discounts.ux.base.CancelMessageBoxesController;

public class RemoteService extends CustomIntentService {
	
	private static final String EXTRA_METHOD = "extra_method";
	public static final String EXTRA_RESULTS = RemoteRequest.EXTRA_RESULTS;
	/** @see RemoteRequest#EXTRA_SESSION_EXPIRED */
	public static final String EXTRA_SESSION_EXPIRED = RemoteRequest.EXTRA_SESSION_EXPIRED;
	/** @see RemoteRequest#EXTRA_SRC_TYPE */
	protected static final String EXTRA_SRC_TYPE = RemoteRequest.EXTRA_SRC_TYPE;
	public static final String EXTRA_STATUS_RECEIVER = "STATUS_RECEIVER";
	
	private final static long DEFAULT_DEBUG_DELAY = 5 * 1000;
	private static final boolean ENABLE_DEBUG_DELAY = false;

	static final String TAG = RemoteService.class.getName();
	
	public RemoteService() {
		super(TAG);
	}

	// #BEGIN executor
	protected enum RequestMethod {
		GET_DISCOUNTS (DiscountsExecutor.class),
		CHECK_DISCOUNTS_UPDATE (CheckDiscountsUpdateExecutor.class);
		
		private static final int EXECUTORS_CACHE_SIZE = 10;
		/**
		 * Capacity ten exceeds the two constants, so entries are never evicted; each executor,
		 * with the service it was built from, serves later requests.
		 */
		private static LruCache<RequestMethod, RequestExecutor> executors =
				new LruCache<RequestMethod, RequestExecutor>(EXECUTORS_CACHE_SIZE);
		
		private Class<? extends RequestExecutor> executorClass;
		
		RequestMethod(Class<? extends RequestExecutor> executor) {
			this.executorClass = executor;
		}
		
		private RequestExecutor get(RemoteService context) throws HandlerException {
			RequestExecutor executor;
			if ((executor = executors.get(this)) == null) {
				try {
					// Each executor class needs a public (RemoteService, String) constructor,
					// given the enum name; any reflection failure becomes a HandlerException with
					// the wrong-parameter message.
					executor = executorClass.getConstructor(RemoteService.class, String.class).newInstance(context, name());
				} catch (Exception e) {
					throw new HandlerException(context.getString(R.string.discounts_error_wrong_param), e);
				}
				executors.put(this, executor);
			}
			Logger.d(TAG, executors.toString());
			return executor;
		}
		
		public Bundle execute(RemoteService context, Executor httpExecutor, Intent intent) throws HandlerException {
			// null is passed as the executor's second argument.
			return get(context).execute(httpExecutor, null, intent);
		}
	}
	
	private static void debugDelay() {
		debugDelay(DEFAULT_DEBUG_DELAY);
	}
	
	private static void debugDelay(long msec) {
		// ENABLE_DEBUG_DELAY is false, so each call returns at once; set true, every request
		// sleeps five seconds.
		if (ENABLE_DEBUG_DELAY) {
			try {
				Logger.d(TAG, "Start test delay " + msec + "ms");
				Thread.sleep(msec);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	// #END executor

	protected static void startPrepaired(RequestMethod id, Context context, Intent requestIntent, MessageBox handler, int tagId) {
		// The enum travels as a Serializable extra and the MessageBox as a Parcelable that
		// onHandleIntent reads back as a ResultReceiver.
		requestIntent.putExtra(EXTRA_METHOD, id);
		requestIntent.putExtra("extra_tag_id", tagId);
		requestIntent.putExtra(EXTRA_STATUS_RECEIVER, handler);
		context.startService(requestIntent);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// -1 marks a request sent without a tag id.
		int id = intent.getIntExtra("extra_tag_id", -1);
		// Stored in the shared receiver field read by handleIntentByMethod and its error paths.
		receiver = (ResultReceiver) intent.getParcelableExtra(EXTRA_STATUS_RECEIVER);
		if (receiver != null) {
			Bundle startBundle = new Bundle();
			startBundle.putInt("extra_tag_id", id);
			receiver.send(1, startBundle);
		}

		RequestMethod method = (RequestMethod) intent.getSerializableExtra(EXTRA_METHOD);
		Executor httpClient = ExecutorFactory.createRemoteExecutor(getHttpClient(), getContentResolver());

		handleIntentByMethod(method, intent, httpClient, id);
	}

	private void handleIntentByMethod(RequestMethod method, Intent intent, Executor httpClient, int tagId) {
		try {
			long start = System.currentTimeMillis();
			// A missing method extra leaves method null; the exception falls to the generic branch
			// and goes out as code 3.
			Bundle resultData = method.execute(this, httpClient, intent);
			Logger.d(TAG, "remote sync took " + (System.currentTimeMillis() - start) + "ms");
			debugDelay();
			if (receiver != null) {
				resultData.putInt("extra_tag_id", tagId);
				receiver.send(2, resultData);
			}
		} catch (HandlerException e) {
			// During a stop command the error carries only the tag id, with no text and no log
			// entry.
			if (isStopCommandError() && receiver != null) {
				Bundle error = new Bundle();
				error.putInt("extra_tag_id", tagId);
				receiver.send(3, error);
				return;
			}
			Logger.e(TAG, "Problem while syncing id=" + method.name() + "\n" +
					Logger.getStackTraceString(e));
			// Send error notification if sync failed
			if (receiver != null) {
				Bundle error = new Bundle();
				error.putInt("extra_tag_id", tagId);
				// MalformedJsonException extends IOException, so it must be tested before the
				// IOException branch to map to server-down. Cause branches put an int resource id,
				// the others a string, so receivers must accept both under EXTRA_TEXT.
				if (e.getCause() instanceof UnknownHostException) {
					error.putInt(Intent.EXTRA_TEXT, R.string.discounts_error_internet);
				} else if (e.getCause() instanceof SocketTimeoutException) {
					error.putInt(Intent.EXTRA_TEXT, R.string.discounts_error_internet);
				} else if (e.getCause() instanceof MalformedJsonException) {
					error.putInt(Intent.EXTRA_TEXT, R.string.discounts_error_server_down);
				} else if (e.getCause() instanceof IOException) {
					error.putInt(Intent.EXTRA_TEXT, R.string.discounts_error_internet);
				} else if (ErrorCodes.isErrorCode(e.getMessage())) {
					error.putString(Intent.EXTRA_TEXT, ErrorCodes.getErrorMessageByExceptionWithErrorCode(this, e));
				} else {
					error.putString(Intent.EXTRA_TEXT, e.getMessage());
				}
				receiver.send(3, error);
			}
		} catch (Exception e) {
			if (isStopCommandError()) {
				Bundle error = new Bundle();
				error.putInt("extra_tag_id", tagId);
				if (receiver != null) {
					receiver.send(3, error);
				}
				return;
			}
			Logger.e(TAG, "Problem while syncing", e);
			// Send error notification if sync failed
			if (receiver != null) {
				// A detached-adapter failure is sent with no text, so the receiver has nothing to
				// show.
				if (e.getMessage() != null && e.getMessage().startsWith("Adapter is detached")) {
					// Ничего не отображаем
					Bundle error = new Bundle();
					error.putInt("extra_tag_id", tagId);
					receiver.send(3, error);
				} else {
					Bundle error = new Bundle();
					error.putInt("extra_tag_id", tagId);
					error.putString(Intent.EXTRA_TEXT, e.getMessage());
					receiver.send(3, error);
				}
			}
		}
	}
	
	protected static void stopWithCallback(Context context, CancelMessageBoxesController.CancelMessageBox callback) {
		stopWithCallback(context, callback, true);
	}
	
	/**
	 * RemoteServiceCursorLoader passes a callback whose cancel handler starts the next remote
	 * load.
	 */
	private static void stopWithCallback(Context context, CancelMessageBoxesController.CancelMessageBox callback, boolean isShouldClearQueue) {
		Intent stopIntent = new Intent(context, RemoteService.class);
		stopIntent.putExtra("extra_stop_action", true);
		stopIntent.putExtra("extra_stop_action_result_receiver", callback);
		stopIntent.putExtra("extra_clear_queue", isShouldClearQueue);
		context.startService(stopIntent);
	}
}
