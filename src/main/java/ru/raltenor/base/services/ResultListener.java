/*
 * Main-thread callbacks that CallbackHandler delivers for one request's lifecycle.
 */
package ru.raltenor.base.services;

public interface ResultListener<Progress, Result> {

    void onStart();

    void onProgress(Progress progress);

    void onResult(Result result);

    void onError(ReasonException exc);
}
