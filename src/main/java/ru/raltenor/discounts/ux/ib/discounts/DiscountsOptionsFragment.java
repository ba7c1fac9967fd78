/*
 * Shows discount settings: the list of selected cards, a button that checks the server for a
 * discounts update, and a button that downloads it. Both buttons use the same chain.
 * RemoteRequest.stopWithCallback shows a cancel message box, its onCancel reads
 * "discounts_update_time" from PrefsMain asynchronously, and that result starts the request under
 * tag 1 (check) or 2 (download). Progress comes back through onRemoteRunning, onRemoteFinished and
 * onRemoteError, which switch on the tag to disable, relabel, show or hide the buttons. A
 * successful check hides the check button and shows either the no-updates panel or the download
 * button labelled with the size in megabytes.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.io.resp.CheckUpdateResponse;
import ru.raltenor.discounts.service.RemoteRequest;
import ru.raltenor.discounts.utils.PrefsExchanger;
import ru.raltenor.discounts.utils.PrefsMain;
import ru.raltenor.discounts.utils.PrefsOptions;
import ru.raltenor.discounts.ux.base.BaseFragment;
import ru.raltenor.discounts.ux.base.CancelMessageBoxesController;
import ru.raltenor.discounts.ux.base.RefreshAnimation;

public class DiscountsOptionsFragment extends BaseFragment {

    /**
     * Request tags passed to RemoteRequest and matched in the onRemote callbacks; any other tag
     * makes those callbacks throw UnsupportedOperationException.
     */
    private static final int TAG_CHECK_DISCOUNTS_UPDATE = 1;
    private static final int TAG_DISCOUNTS_UPDATE = 2;
    private Button buttonCheckUpdate;
    private Button buttonUpdate;
    private TextView tvListOfCards;
    private LinearLayout llNetDostupnihObnov;
    /**
     * Label built for the download button after a successful check and restored on a download
     * error. Until a check succeeds it is the empty string, so an error before that point leaves
     * the button with no text.
     */
    private String buttonUpdateString = "";

    /**
     * The fragment takes no arguments; setting an empty bundle keeps getArguments() from returning
     * null.
     */
    public static DiscountsOptionsFragment newInstance() {
        DiscountsOptionsFragment fragment = new DiscountsOptionsFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Puts the joined card names on screen and makes the text view visible, even when the joined
     * text is empty.
     */
    private class SetSelectedCardsTextRunnable implements Runnable {

        private final String text;

        public SetSelectedCardsTextRunnable(String text) {
            this.text = text;
        }

        @Override
        public void run() {
            tvListOfCards.setVisibility(View.VISIBLE);
            tvListOfCards.setText(text);
        }
    }

    /**
     * Card names are read asynchronously, and a null array hides the text view instead of showing
     * text. View changes are posted with runOnUiThread, and each post is skipped when
     * getActivity() is null because the fragment is no longer attached to an activity.
     */
    private void setSelectedCards() {
        PrefsOptions.readSelectedCardsAsync(getActivity(),
                new PrefsExchanger.ExchangerCallback<String[]>() {

                    @Override
                    public void backgroundResult(String[] selectedCardsArr) {
                        if (selectedCardsArr != null) {
                            String text = "";
                            for (String selectedCard : selectedCardsArr) {
                                // The separator is added only once text is non-empty, so {"A",
                                // "B", "C"} becomes "A, B, C" with no comma before the first name.
                                text += ((text.length() > 0) ? ", " : "")
                                        + selectedCard;
                            }
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(
                                        new SetSelectedCardsTextRunnable(
                                                text));
                            }
                        } else {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        tvListOfCards
                                                .setVisibility(View.GONE);
                                    }
                                });
                            }
                        }
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discounts_options,
                container, false);

        // The whole list-of-cards row is clickable and opens
        // DiscountsSelectCardsDashboardActivity; onResume reloads the names when this screen comes
        // back.
        LinearLayout llListOfCards = (LinearLayout) view
                .findViewById(R.id.ll_listOfCards);
        tvListOfCards = (TextView) view
                .findViewById(R.id.textView_listOfCards);
        buttonCheckUpdate = (Button) view
                .findViewById(R.id.button_check_update);
        buttonUpdate = (Button) view.findViewById(R.id.button_update);
        Button ok = (Button) view.findViewById(R.id.button_ok);
        llNetDostupnihObnov = (LinearLayout) view
                .findViewById(R.id.ll_net_dostupnih_obnovleniy);

        llListOfCards.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DiscountsSelectCardsDashboardActivity
                        .start(getActivity());
            }
        });
        // Loads the card names as soon as the views exist; onResume calls this again, so on first
        // display it runs twice.
        setSelectedCards();
        buttonCheckUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The new request is started only from onCancel, after stopWithCallback has dealt
                // with any running request through the cancel message box.
                RemoteRequest
                        .stopWithCallback(
                                getActivity(),
                                createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {

                                    @Override
                                    public void onCancel() {
                                        PrefsExchanger.ExchangerCallback<String> callback = new PrefsExchanger.ExchangerCallback<String>() {

                                            @Override
                                            public void backgroundResult(
                                                    String discountsUpdateTime) {
                                                // The stored update time read from preferences is
                                                // passed as the request argument; the outcome
                                                // arrives later in the onRemote callbacks under
                                                // TAG_CHECK_DISCOUNTS_UPDATE.
                                                RemoteRequest
                                                        .startGetCheckDiscountsUpdate(
                                                                getActivity(),
                                                                getMessageBox(),
                                                                TAG_CHECK_DISCOUNTS_UPDATE,
                                                                discountsUpdateTime);
                                            }
                                        };
                                        PrefsMain
                                                .getExchanger()
                                                .readStringAsync(
                                                        getActivity(),
                                                        "discounts_update_time",
                                                        callback);
                                    }
                                }));
            }
        });
        buttonUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                RemoteRequest
                        .stopWithCallback(
                                getActivity(),
                                createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {

                                    @Override
                                    public void onCancel() {
                                        PrefsExchanger.ExchangerCallback<String> callback = new PrefsExchanger.ExchangerCallback<String>() {

                                            @Override
                                            public void backgroundResult(
                                                    String discountsUpdateTime) {
                                                // Same chain as the check button, but the download
                                                // is started with startGetDiscounts under
                                                // TAG_DISCOUNTS_UPDATE.
                                                RemoteRequest
                                                        .startGetDiscounts(
                                                                getActivity(),
                                                                getMessageBox(),
                                                                TAG_DISCOUNTS_UPDATE,
                                                                discountsUpdateTime);
                                            }
                                        };
                                        PrefsMain
                                                .getExchanger()
                                                .readStringAsync(
                                                        getActivity(),
                                                        "discounts_update_time",
                                                        callback);
                                    }
                                }));
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // OK leaves the screen through the host activity's back handling.
                getActivity().onBackPressed();
            }
        });
        return view;
    }

    @Override
    public void onRemoteError(int tag, Bundle data) {
        // An error on either request stops the progress bar and re-enables the button that started
        // it, with its earlier label.
        stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
        switch (tag) {
        case TAG_CHECK_DISCOUNTS_UPDATE:
            buttonCheckUpdate.setEnabled(true);
            buttonCheckUpdate.setText(R.string.proverit_obnovleniya);
            break;
        case TAG_DISCOUNTS_UPDATE:
            buttonUpdate.setEnabled(true);
            buttonUpdate.setText(buttonUpdateString);
            break;
        default:
            throw new UnsupportedOperationException("no such loader with id="
                    + tag);
        }

    }

    @Override
    public void onRemoteFinished(int tag, Bundle data) {
        stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
        switch (tag) {
        case TAG_CHECK_DISCOUNTS_UPDATE:
            buttonCheckUpdate.setEnabled(true);
            buttonCheckUpdate.setVisibility(View.GONE);

            // The result is the "extra_results" serializable in the bundle; a null or false
            // checkResult counts as no update available.
            CheckUpdateResponse response = (CheckUpdateResponse) data
                    .getSerializable("extra_results");
            Boolean checkResult = response.checkResult;
            if ((checkResult == null) || !checkResult) {
                llNetDostupnihObnov.setVisibility(View.VISIBLE);
            } else {
                // updateSize is divided by 1,048,576 to give megabytes, so 3,145,728 gives 3.0,
                // which cleanNumberDouble formats for the label. The product 1024 * 1024 fits in
                // an int, and doubleValue keeps the fraction.
                Double mbSize = response.updateSize.doubleValue() / (1024 * 1024);
                buttonUpdateString = getString(
                        R.string.skachat_obnovleniya_x_mb,
                        cleanNumberDouble(mbSize));
                // The label is also kept in buttonUpdateString so onRemoteError can put it back.
                buttonUpdate.setText(buttonUpdateString);
                buttonUpdate.setVisibility(View.VISIBLE);
            }
            break;
        case TAG_DISCOUNTS_UPDATE:
            // After a finished download the download button is hidden and the check button returns
            // with its normal label, ready for the next check.
            buttonUpdate.setEnabled(true);
            buttonUpdate.setVisibility(View.GONE);
            buttonCheckUpdate.setVisibility(View.VISIBLE);
            buttonCheckUpdate
                    .setText(R.string.proverit_obnovleniya);
            break;
        default:
            throw new UnsupportedOperationException("no such loader with id="
                    + tag);
        }
    }

    @Override
    public void onRemoteRunning(int tag, Bundle data) {
        // A running request disables its button, shows progress text and starts the progress bar;
        // onRemoteFinished and onRemoteError undo this.
        switch (tag) {
        case TAG_CHECK_DISCOUNTS_UPDATE:
            buttonCheckUpdate.setEnabled(false);
            buttonCheckUpdate
                    .setText(R.string.proverka_nalichiya_obnovleniy);
            startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
            break;
        case TAG_DISCOUNTS_UPDATE:
            buttonUpdate.setEnabled(false);
            buttonUpdate.setText(R.string.obnovlenie_skidok);
            startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
            break;
        default:
            throw new UnsupportedOperationException("no such loader with id="
                    + tag);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the card names on return, for example from the card selection screen opened by
        // the list row.
        setSelectedCards();
    }
}
