/*
 * Static helpers build an Intent aimed at RemoteService, let the matching executor class add its
 * extras for the source type, and pass it to RemoteService.startPrepaired with the request method,
 * the MessageBox that will receive status codes and the caller's tag id. Stopping is delegated the
 * same way.
 */
package ru.raltenor.discounts.service;

import android.content.Context;
import android.content.Intent;

import ru.raltenor.discounts.service.executors.CheckDiscountsUpdateExecutor;
import ru.raltenor.discounts.service.executors.DiscountsExecutor;
import ru.raltenor.discounts.ux.base.CancelMessageBoxesController;

public class RemoteRequest {
	
	public final static int MAX_ITEM_COUNT = 127;
	public final static int DEFAULT_SHOW_LAST = 10;
	
	//#BEGIN extra
	/** Ответ сервера */
	public final static String EXTRA_RESULTS = "extra_results";
	/** Признак истечения сессии */
	public final static String EXTRA_SESSION_EXPIRED = "extra_session_expired";
	/** Тип источника данных */
	public final static String EXTRA_SRC_TYPE = "src_type";
	//#END extra
	
	private RemoteRequest() {
		super();
	}

	// #BEGIN Factory Methods
	private static void start(RemoteService.RequestMethod id, Context context, Intent requestIntent, MessageBox handler, int tagId) {
		RemoteService.startPrepaired(id, context, requestIntent, handler, tagId);
	}
	
	public static void startGetCheckDiscountsUpdate(Context context, MessageBox handler, int tagId, String srcType) {
		// With a null context the update check is skipped and the handler never hears back.
		if (context != null) {
			Intent requestIntent = new Intent(context, RemoteService.class);
			CheckDiscountsUpdateExecutor.bindExtra(requestIntent, srcType);
			start(RemoteService.RequestMethod.CHECK_DISCOUNTS_UPDATE, context, requestIntent, handler, tagId);
		}
	}
	
	public static void startGetDiscounts(Context context, MessageBox handler, int tagId, String srcType) {
		Intent requestIntent = new Intent(context, RemoteService.class);
		// Executor extras are bound before start adds method, tag and receiver, so all travel in
		// one Intent.
		DiscountsExecutor.bindExtra(requestIntent, srcType);
		start(RemoteService.RequestMethod.GET_DISCOUNTS, context, requestIntent, handler, tagId);
	}
	
	/**
	 * Обертка над методом {@link ru.raltenor.discounts.service.RemoteService#stopWithCallback(Context, CancelMessageBoxesController.CancelMessageBox)}
	 * @param context
	 * @param callback
	 */
	public static void stopWithCallback(Context context, CancelMessageBoxesController.CancelMessageBox callback) {
		// Uses the overload that also asks the service to clear queued requests.
		RemoteService.stopWithCallback(context, callback);
	}

	// #END Factory Methods
}
