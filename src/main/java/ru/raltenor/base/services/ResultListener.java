package ru.raltenor.base.services;

public interface ResultListener<Progress, Result> {

    void onStart2();

    void onProgress(Progress progress);

    void onResult(Result result);

    void onError(ReasonException exc);
}
