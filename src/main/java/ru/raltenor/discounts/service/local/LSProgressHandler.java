/*
 * Receives progress text from the local service; the text may be null.
 */
package ru.raltenor.discounts.service.local;

public interface LSProgressHandler {

    public void onProgress(String message);
}
