/*
 * A dialog fragment that shows a title and a list of strings and reports the tapped position to a
 * listener the caller supplies. newInstance packs the title, the items and the listener, wrapped
 * in a ResultReceiver, into the arguments bundle. onCreate unpacks them and onViewCreated binds
 * the list. A tap sends the position through the receiver, whose handler passes it to the
 * listener, and then closes the dialog.
 */
package ru.raltenor.discounts.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.raltenor.discounts.R;

public class ListDialogFragment extends DialogFragment {

    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_ITEMS = "extra_items";
    private static final String EXTRA_SELECT_POSITION = "extra_select_position";
    private static final String EXTRA_LISTENER = "extra_listener";

    private List<String> items;
    private String title;
    /**
     * Null when the arguments carry no ItemSelectResultReceiver; taps then only close the dialog.
     */
    private ItemSelectResultReceiver receiver;

    public static DialogFragment newInstance(
            ListDialogFragment.OnItemSelectListener onItemSelectListener,
            String title,
            String[] items) {

        final ListDialogFragment f = new ListDialogFragment();
        Bundle args = new Bundle();
        // The receiver's Handler is created here, so onItemSelect later runs on the looper of the
        // thread that calls newInstance, which must have one.
        args.putParcelable(EXTRA_LISTENER, new ItemSelectResultReceiver(onItemSelectListener));
        // A missing title or item array leaves its key out, so onCreate keeps that field null and
        // the title view is hidden.
        if (title != null) {
            args.putString(EXTRA_TITLE, title);
        }
        if (items != null) {
            args.putStringArray(EXTRA_ITEMS, items);
        }
        f.setArguments(args);
        // style 1: dialog without a title
        f.setStyle(1, R.style.dialog_fragment_ib);
        return f;
    }

    public static void showDialog(FragmentActivity activity, OnItemSelectListener onItemSelectListener, String title, List<String> items) {
        showDialog(activity, onItemSelectListener, title, items.toArray(new String[items.size()]));
    }

    public static void showDialog(FragmentActivity activity, OnItemSelectListener onItemSelectListener, String title, String[] items) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        DialogFragment fragment = ListDialogFragment.newInstance(onItemSelectListener, title, items);
        transaction.add(fragment, null);
        // Allowing state loss lets this be called after the activity has saved its state, at the
        // cost that the dialog may not be restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(EXTRA_TITLE)) {
                title = args.getString(EXTRA_TITLE);
            }
            if (args.containsKey(EXTRA_ITEMS)) {
                items = new ArrayList<String>();
                Collections.addAll(items, args.getStringArray(EXTRA_ITEMS));
            }
            if (args.containsKey(EXTRA_LISTENER)) {
                Parcelable parcelable = args.getParcelable(EXTRA_LISTENER);
                if (parcelable instanceof ItemSelectResultReceiver) {
                    receiver = (ItemSelectResultReceiver) args.getParcelable(EXTRA_LISTENER);
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A tap outside closes the dialog without sending any position.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_dialog, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        if (title != null) {
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        ArrayAdapter itemAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1, items);
        ListView lvItems = (ListView) view.findViewById(R.id.lv_items);
        lvItems.setAdapter(itemAdapter);
        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (receiver != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(EXTRA_SELECT_POSITION, position);
                    // The receiver ignores the result code 0; only the position in the bundle
                    // matters.
                    receiver.send(0, bundle);
                }
                // The dialog closes on every tap, even when there is no receiver.
                ListDialogFragment.this.dismissAllowingStateLoss();
            }
        });
    }

    public interface OnItemSelectListener {
        void onItemSelect(int position);
    }

    /**
     * Carries the listener through the arguments bundle as a Parcelable and turns each sent bundle
     * back into an onItemSelect call.
     */
    public static class ItemSelectResultReceiver extends ResultReceiver {

        private final OnItemSelectListener listener;

        public ItemSelectResultReceiver(OnItemSelectListener listener) {
            super(new Handler());
            this.listener = listener;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Reads the position put by onItemClick; a bundle without the key yields 0.
            int selectPosition = resultData.getInt(EXTRA_SELECT_POSITION);
            if (listener != null) {
                listener.onItemSelect(selectPosition);
            }
        }
    }
}
