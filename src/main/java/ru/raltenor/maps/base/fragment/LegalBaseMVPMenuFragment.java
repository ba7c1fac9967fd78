/*
 * An abstract presenter-based fragment base that routes its options-menu lifecycle through a
 * CustomPopupMenuController. Its getTopMenu is read by child fragments' controllers to decide
 * whether their more button stays visible. Remote errors are logged and shown in a dialog, except
 * for empty responses.
 */
package ru.raltenor.maps.base.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import ru.raltenor.base.mvp.DataPresenter;
import ru.raltenor.base.services.ReasonException;
import ru.raltenor.base.services.exceptions.EmptyResponseException;
import ru.raltenor.maps.ux.dialogs.DialogUtils;
import ru.raltenor.utils.Logger;

public abstract class LegalBaseMVPMenuFragment<P extends DataPresenter> extends
        BaseDelegateFragment<P> implements CustomPopupMenuController.CustomPopupMenuActions {
    private static final String TAG = LegalBaseMVPMenuFragment.class.getSimpleName();
    /**
     * Built at field initialisation with this; the implemented CustomPopupMenuActions interface
     * makes the controller's cast valid.
     */
    private CustomPopupMenuController popupMenuController = new CustomPopupMenuController(this);

    public Menu getTopMenu() {
        return popupMenuController.getTopMenu();
    }

    @Override
    public void handleRemoteError(ReasonException e) {
        // Empty responses are dropped before logging or any dialog.
        if (e instanceof EmptyResponseException) {
            return;
        }
        Logger.logException(e);
        DialogUtils.showErrorWithFeedback(getActivity(), e);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        popupMenuController.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        popupMenuController.onCreate(savedInstanceState);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        popupMenuController.onCreateOptionsMenu(menu, inflater);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    public void onDestroy() {
        popupMenuController.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the controller decides; any id except menu_more yields false.
        return popupMenuController.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The controller closes and detaches the popup before the superclass pauses.
        popupMenuController.onPause();
        super.onPause();
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onPostPrepareOptionsMenu(Menu menu) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Called after super.onResume so the popup gets the fragment back once it is resumed.
        popupMenuController.onResume();
    }
}
