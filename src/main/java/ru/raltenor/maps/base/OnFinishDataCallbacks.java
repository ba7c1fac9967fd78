package ru.raltenor.maps.base;

import ru.raltenor.base.mvp.ProgressView;
import ru.raltenor.base.mvp.RequestCallback;
import ru.raltenor.base.services.ReasonException;

/**
 * Request callback that drives a ProgressView: onStart begins progress, and onError stops it
 * before reporting the error. Subclasses implement onFinish, and nothing here stops progress on
 * success. Progress updates are ignored.
 */
public abstract class OnFinishDataCallbacks<Result> implements RequestCallback<Result, Void> {

    protected ProgressView requestCallbacks;

    public OnFinishDataCallbacks(ProgressView callbacks) {
        requestCallbacks = callbacks;
    }

    @Override
    public void onError(ReasonException reasonException) {
        requestCallbacks.onStopProgress();
        requestCallbacks.onError(reasonException);
    }

    @Override
    abstract public void onFinish(Result result);

    @Override
    public void onProgress(Void progress) {
    }

    @Override
    public void onStart() {
        requestCallbacks.onStartProgress();
    }
}
