/*
 * Presenter whose requests are backed by LegalRemoteService. It supplies a service instance for a
 * given context and an intent aimed at that service class, built from the loader's context;
 * closePreviousResult does nothing.
 */
package ru.raltenor.maps.base;

import android.content.Context;
import android.content.Intent;

import ru.raltenor.base.mvp.BasePresenter;
import ru.raltenor.base.mvp.LoaderAccess;
import ru.raltenor.base.services.RequestService;
import ru.raltenor.maps.services.LegalRemoteService;

public class LegalDataService extends BasePresenter {

    public LegalDataService(LoaderAccess loader) {
        super(loader);
    }

    @Override
    public void closePreviousResult() {

    }

    @Override
    protected RequestService getService(Context context) {
        return new LegalRemoteService(context);
    }

    @Override
    protected Intent createServiceIntent() {
        return new Intent(getLoaderAccess().getContext(), LegalRemoteService.class);
    }
}
