/*
 * Reports how discount initialization ended: success, or failure with a message.
 */
package ru.raltenor.discounts.service.local;

public interface InitDiscountsResultCallback {

	public void onSuccess();
	public void onError(String message);
	
}
