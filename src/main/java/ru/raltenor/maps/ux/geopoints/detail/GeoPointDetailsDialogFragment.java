/*
 * Opens a dialog that hosts either the ATM details fragment or the office details fragment, chosen
 * by params.isAtm(). show attaches a ResultReceiver to the params before the content fragment is
 * created from them, so any result sent through it closes the dialog. The office fragment's image
 * and map callbacks are forwarded to the caller's delegate; the ATM fragment gets no delegate
 * here.
 */
package ru.raltenor.maps.ux.geopoints.detail;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import androidx.fragment.app.FragmentActivity;

import app.fragment.base.NavigationFragment;
import ru.raltenor.maps.R;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.maps.ux.dialogs.DialogFragmentContainer;

/** Диалог с детальной страницей банкомата или офиса. */
public class GeoPointDetailsDialogFragment extends DialogFragmentContainer {

    public interface OnGeoPointDialogDelegate {
        void onShowImages(Activity activity, long id, String[] photos, String title);

        void onShowMap(NavigationFragment fragment, GeoPoint geoPoint);
    }

    public static void show(FragmentActivity activity, GeoPointDetailsParams params, final OnGeoPointDialogDelegate delegate) {
        final GeoPointDetailsDialogFragment dialog = new GeoPointDetailsDialogFragment();
        // new Handler() binds to the calling thread's Looper, so show must run on a thread that
        // has a Looper, and results are handled on that thread.
        params.resultReceiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // The result code and data are ignored, so any result dismisses the dialog.
                // Allowing state loss lets it dismiss even after the activity has saved its state.
                dialog.dismissAllowingStateLoss();
            }
        };
        NavigationFragment fragment;
        if (params.isAtm()) {
            // These casts require both detail fragments to extend NavigationFragment.
            fragment = (NavigationFragment) AtmDetailsFragment.newInstance(params);
        } else {
            OfficeDetailsFragment officeFragment = (OfficeDetailsFragment) OfficeDetailsFragment.newInstance(params);
            officeFragment.setDelegate(new OfficeDetailsFragment.OfficeDetailsFragmentBehavior() {
                @Override
                public void onShowImages(Activity activity, long officeId, String[] images, String companyName) {
                    delegate.onShowImages(activity, officeId, images, companyName);
                }

                @Override
                public void onShowMap(NavigationFragment fragment, GeoPoint geoPoint) {
                    delegate.onShowMap(fragment, geoPoint);
                }
            });
            fragment = officeFragment;
        }
        dialog.setStyle(STYLE_NO_TITLE, R.style.dialog_fragment);
        dialog.setContentFragment(fragment);
        dialog.show(activity.getSupportFragmentManager(), "dialog");
    }
}
