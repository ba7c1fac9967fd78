/*
 * Holds a task's status code together with a fresh Bundle for its result data.
 */
package ru.raltenor.discounts.service.local;

import android.os.Bundle;

class MethodInvokedResult {
	public int status;
	public Bundle data = new Bundle();

	public MethodInvokedResult(int status) {
		this.status = status;
	}
}
