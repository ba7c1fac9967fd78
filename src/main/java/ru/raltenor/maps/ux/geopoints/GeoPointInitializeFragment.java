/*
 * Shows progress text while GeoPointInitializationService runs, and forwards the fragment's start,
 * resume and stop to that service. Updates come back as local broadcasts with the action
 * "ACTION_GEO_POINT_INIT_BROADCAST". A message extra replaces the text on screen. An error extra
 * also opens an error dialog with feedback.
 */
package ru.raltenor.maps.ux.geopoints;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.raltenor.maps.R;
import ru.raltenor.maps.base.fragment.LegalBaseFragment;
import ru.raltenor.maps.services.GeoPointInitializationService;
import ru.raltenor.maps.ux.dialogs.DialogUtils;

public class GeoPointInitializeFragment extends LegalBaseFragment {

    private GeoPointInitializationService geoPointInitializationService = new GeoPointInitializationService();

    public static GeoPointInitializeFragment newInstance() {
        return new GeoPointInitializeFragment();
    }

    private final InitBroadcastReceiver broadcastReceiver = new InitBroadcastReceiver();

    private TextView tvInitInfo;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onResume() {
        super.onResume();
        // Initialization is started again on every resume, not only when the fragment is first
        // created.
        geoPointInitializationService.startInitialization(getActivity());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.raltenor_maps_fragment_geo_point_initialize, container, false);
        tvInitInfo = (TextView) view.findViewById(R.id.tv_initInfo);

        IntentFilter intentFilter = new IntentFilter("ACTION_GEO_POINT_INIT_BROADCAST");
        // The receiver is registered here and unregistered in onDestroyView, so it listens only
        // while tvInitInfo belongs to a live view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, intentFilter);
        return view;
    }

    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }

    public void onStart() {
        super.onStart();
        geoPointInitializationService.onStart(getActivity());
    }

    public void onStop() {
        geoPointInitializationService.onStop();
        super.onStop();
    }

    private class InitBroadcastReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // isAdded and the null check skip broadcasts that arrive while the fragment is
            // detached or has no view.
            if (isAdded() && tvInitInfo != null && intent.getAction().equals("ACTION_GEO_POINT_INIT_BROADCAST")) {
                // If a broadcast carries both extras, only the message is shown and the error is
                // ignored.
                if (intent.hasExtra("EXTRA_MESSAGE")) {
                    tvInitInfo.setText(intent.getStringExtra("EXTRA_MESSAGE"));
                } else if (intent.hasExtra("EXTRA_ERROR")) {
                    // The dialog is posted to the UI thread. The same error text is also left in
                    // the info line.
                    getActivity().runOnUiThread(() -> DialogUtils.showErrorWithFeedback(GeoPointInitializeFragment.this.getActivity(), intent.getStringExtra("EXTRA_ERROR")));
                    tvInitInfo.setText(intent.getStringExtra("EXTRA_ERROR"));
                }
            }
        }
    }
}
