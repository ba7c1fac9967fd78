package ru.raltenor.discounts.ux.base;

/**
 * Receives the outcome of a session check.
 */
public interface CheckSessionHandler {

	/**
	 * Session expired
	 */
	void sessionExpired();

	/**
	 * User login another device
	 */
	void sessionExpiredByLoginAnotherDevice();


	/**
	 * Session does not exist
	 */
	void sessionNotExist();


	/**
	 * Session valid.
	 */
	void sessionValid();

}
