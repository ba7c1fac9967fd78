/*
 * Runs the tablet discounts screen, with a left pane that shows categories, lists or details and a
 * main pane that shows a map. On first view creation it checks in the background whether the local
 * discounts database is current, initialises it if needed, and then installs the category list and
 * the map. A search field's text watcher pushes filter text into the left pane. A back-stack
 * listener works out the map filter and the field's visibility from whatever the left pane holds
 * after each change. Static senders post local broadcasts that the receiver turns into left-pane
 * navigation, card refreshes or a map balloon. Update checks and downloads run as tagged remote
 * requests whose callbacks drive the refresh animations and an offer-to-download dialog.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.raltenor.discounts.RaltenorDiscounts;
import ru.raltenor.discounts.R;
import ru.raltenor.discounts.io.resp.CheckUpdateResponse;
import ru.raltenor.discounts.io.resp.DiscountCatItem;
import ru.raltenor.discounts.service.RemoteRequest;
import ru.raltenor.discounts.service.local.InitDiscountsResultCallback;
import ru.raltenor.discounts.service.local.LocalService;
import ru.raltenor.discounts.ui.AlertDialogFragment;
import ru.raltenor.discounts.ui.edittext.ClearableEditText;
import ru.raltenor.discounts.utils.AlertDialogUtils;
import ru.raltenor.discounts.utils.ArrayUtils;
import ru.raltenor.discounts.utils.Logger;
import ru.raltenor.discounts.utils.PrefsExchanger;
import ru.raltenor.discounts.utils.PrefsMain;
import ru.raltenor.discounts.utils.SystemUtils;
import ru.raltenor.discounts.ux.base.BaseFragment;
import ru.raltenor.discounts.ux.base.CancelMessageBoxesController;
import ru.raltenor.discounts.ux.base.RefreshAnimation;
import ru.raltenor.discounts.ux.ib.discounts.DiscountsDetailFragment.Params;

public class DiscountsTabletFragment extends BaseFragment {

    private final static String TAG = DiscountsTabletFragment.class.getSimpleName();
    /**
     * Tags that identify remote requests. The onRemoteRunning, onRemoteFinished and onRemoteError
     * switches accept only these three values and throw for any other. The forced check differs
     * from the plain check only in that it reports when no update exists.
     */
    private static final int TAG_CHECK_DISCOUNTS_UPDATE = 1;
    private static final int TAG_DISCOUNTS_UPDATE = 2;
    private static final int TAG_CHECK_DISCOUNTS_UPDATE_FORCE = 3;
    /**
     * Delay in milliseconds between asyncRefresh being called and its refresh(false) running.
     */
    private static final int TIMEOUT_BEFORE_UPDATE_DISCOUNTS = 500;

    /**
     * Actions are sent only through LocalBroadcastManager. The receiver is registered in onResume
     * and unregistered in onPause, so broadcasts sent while the fragment is paused are not handled
     * here.
     */
    private static final String ACTION_SHOW_COMPANY_POINT = "action_show_company_point";
    private static final String ACTION_UPDATE_SELECTED_CARDS = "action_update_selected_cards";
    private static final String ACTION_SHOW_BALLOON_OF_COMPANY_POINT = "action_show_balloon_of_company_point";
    /**
     * Extra keys shared by the static senders below and DiscountsTabletBroadcastReceiver. A key
     * renamed on one side silently drops that value on the other.
     */
    private static final String EXTRA_COMPANY_POINT_IDS = "extra_company_point_ids";
    private static final String EXTRA_COMPANY_POINT_ID = "extra_company_point_id";
    private static final String EXTRA_COMPANY_NAME = "extra_company_name";
    private static final String EXTRA_COMPANY_IDS = "extra_company_ids";

    /**
     * Replaced with a fresh instance on every onResume and unregistered on every onPause.
     */
    private BroadcastReceiver broadcastReceiver;
    /**
     * Non-null only while attached to the search field, which keeps addTextWatcherToCetFilter from
     * adding a second watcher.
     */
    private TextWatcherDiscountFilter textWatcher;
    /**
     * One instance for the fragment's lifetime, so onPause removes exactly the listener that
     * onResume added.
     */
    private FragmentManager.OnBackStackChangedListener onBackStackChangedListener = new DiscountTabletOnBackStackChangedListener();
    /**
     * Remembered across view rebuilds so that onViewCreated can restore the search field's
     * visibility on the new view.
     */
    private boolean cetTestFilterVisible = true;
    private boolean visibilityRefreshButton = true;
    /**
     * One-shot guard for checkDiscountDbIfNeed. Nothing in this class resets it, so the database
     * check runs once per fragment instance even when the view is created again.
     */
    private boolean checkDiscountDb = false;

    /**
     * Installs the category list in the left pane and a map with empty FilterArgs in the main
     * pane, in one transaction that replaces both panes. It is not added to the back stack, so
     * Back cannot undo it. It is reached from AsyncTask.onPostExecute and from the init callback,
     * and it posts to the UI thread. commitAllowingStateLoss lets the commit go through after the
     * activity has saved its state instead of throwing.
     */
    private void addFragments() {
        if (getActivity() == null) return;
        // The activity null check happens before posting. The runnable calls getActivity() again
        // when it runs.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                Fragment fragment = DiscountsCatFragment.newInstance(getOnItemClickListenerDiscountsCat());
                fragmentTransaction.replace(R.id.fl_leftContent, fragment);

                FilterArgs filterArgs = new FilterArgs();
                fragment = DiscountsMapFragment.newInstance(getActivity(), filterArgs);
                fragmentTransaction.replace(R.id.fl_mainContent, fragment);

                fragmentTransaction.commitAllowingStateLoss();
            }
        });
    }

    /**
     * Adds the watcher at most once, and only when a view with the search field exists. Each
     * runnable the watcher requests is an ApplyTextChange that carries the current text.
     */
    private void addTextWatcherToCetFilter() {
        if (textWatcher == null && getCetTextFilter() != null) {
            textWatcher = new TextWatcherDiscountFilter() {
                @Override
                public Runnable createLastApplyRunnable(String s) {
                    return new ApplyTextChange(s);
                }
            };
            getCetTextFilter().addTextChangedListener(textWatcher);
        }
    }

    /**
     * Does nothing when there is no connection. Otherwise it waits TIMEOUT_BEFORE_UPDATE_DISCOUNTS
     * and runs a non-forced check, but only if the fragment is still attached and added at that
     * moment. new Handler() binds to the calling thread's looper, so this must be called on a
     * looper thread such as the UI thread.
     */
    private void asyncRefresh() {
        if (!SystemUtils.hasInternet(getActivity()))
            return;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAttached() && isAdded())
                    refresh(false);
            }
        }, TIMEOUT_BEFORE_UPDATE_DISCOUNTS);
    }

    /**
     * Stores the flag and applies it to the field. getCetTextFilter returns null when there is no
     * view, so this must only be called while the view exists.
     */
    private void changeCetTestFilterVisibility(boolean visibility) {
        cetTestFilterVisible = visibility;
        if (visibility)
            getCetTextFilter().setVisibility(View.VISIBLE);
        else
            getCetTextFilter().setVisibility(View.GONE);
    }

    /**
     * Checks on a worker thread whether the local discounts database is current. If it is, the
     * panes are installed directly. If not, initialisation runs with a dialog and the panes are
     * installed only on success; on failure an error is shown.
     */
    private void checkDiscountDbIfNeed() {
        if (checkDiscountDb) return;
        checkDiscountDb = true;

        AsyncTask<FragmentActivity, Void, Boolean> asyncTask = new AsyncTask<FragmentActivity, Void, Boolean>() {
            // Captured in doInBackground so that onPostExecute and the init callbacks use the
            // activity the task started with. It is volatile because it is written on the worker
            // thread and read on the UI thread.
            private volatile FragmentActivity activity;

            @Override
            protected Boolean doInBackground(FragmentActivity... context) {
                activity = context[0];
                return LocalService.isActualDiscountsDB(activity);
            }

            @Override
            protected void onPostExecute(Boolean isActual) {
                if (isActual) {
                    addFragments();
                } else {
                    InitDiscountsResultCallback callback = new InitDiscountsResultCallback() {

                        @Override
                        public void onError(String msg) {
                            // The init callbacks can arrive after the fragment has been removed.
                            // These guards stop a dialog or transaction from being run for a
                            // fragment that is gone.
                            if (!isAdded()) return;
                            AlertDialogUtils.showError(activity, msg);
                        }

                        @Override
                        public void onSuccess() {
                            if (!isAdded()) return;
                            addFragments();
                        }
                    };
                    LocalService.startInitDiscountsWithDialog(activity, callback);
                }
            }
        };
        // The activity passed here reaches doInBackground as context[0].
        asyncTask.execute(getActivity());
    }

    /**
     * Looks the field up in the current view on each call. It returns null before onCreateView and
     * after the view is destroyed.
     */
    private ClearableEditText getCetTextFilter() {
        if (getView() == null) return null;
        ClearableEditText cetTextFilter = getView().findViewById(R.id.cet_textFilter);
        return cetTextFilter;
    }

    /**
     * A category click replaces the left pane with a discounts list filtered by that category's
     * id. The list is pushed onto the back stack with the category name as breadcrumb, so Back
     * returns to the categories. The back-stack listener then updates the map.
     */
    private DiscountsCatFragment.OnItemClickListener getOnItemClickListenerDiscountsCat() {
        return new DiscountsCatFragment.OnItemClickListener() {
            @Override
            public void onItemClick(DiscountCatItem discountCatItem) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                FilterArgs filterArgs = new FilterArgs();
                filterArgs.discountCatId = discountCatItem.id;
                Fragment fragment = DiscountsFragment.newInstance(filterArgs, getOnItemClickListenerDiscounts());

                fragmentTransaction.replace(R.id.fl_leftContent, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.setBreadCrumbTitle(discountCatItem.name);
                fragmentTransaction.commit();
            }
        };
    }

    /**
     * A list item click pushes a detail with showAllPoints set to true. The back-stack listener
     * therefore filters the map by the company id only and not by the clicked point.
     */
    private DiscountsFragment.OnItemClickListener getOnItemClickListenerDiscounts() {
        return new DiscountsFragment.OnItemClickListener() {
            @Override
            public void onItemClick(Long companyId, Long companyPointId, String companyName) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                Params params = new Params();
                params.showAllPoints = true;
                params.companyPointId = companyPointId;
                params.companyId = companyId;
                params.companyName = companyName;
                Fragment fragment = DiscountsDetailFragment.newInstance(params);

                fragmentTransaction.replace(R.id.fl_leftContent, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.setBreadCrumbTitle(companyName);
                fragmentTransaction.commit();
            }
        };
    }

    /**
     * Forwards the filter to the map only when the main pane holds a DiscountsMapFragment;
     * otherwise nothing happens. Callers in this class pass null when no filter applies.
     */
    private void goneOtherItems(final FilterArgs filterArgs) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fl_mainContent);
        if (fragment instanceof DiscountsMapFragment) {
            DiscountsMapFragment discountsMapFragment = (DiscountsMapFragment) fragment;
            discountsMapFragment.goneOtherItems(filterArgs);
        }
    }

    /**
     * Attaches an empty arguments bundle.
     */
    public static DiscountsTabletFragment newInstance() {
        DiscountsTabletFragment fragment = new DiscountsTabletFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Offers a download when the response says an update exists and gives its size. The size is
     * converted from bytes to megabytes: for example, 5242880 / (1024 * 1024) = 5.0 before
     * formatting. Accepting the dialog goes to UpdateDiscountOnSuccessListener. Without an update,
     * a message is shown only for a forced check, so the automatic check stays silent. A true
     * checkResult with a null updateSize is treated as no update.
     */
    private void onRemoteFinishedCheckDiscountsUpdate(int remoteRequestTag, Bundle resultBundle) {
        // Assumes the result bundle holds a CheckUpdateResponse under "extra_results".
        CheckUpdateResponse checkUpdateResponse = (CheckUpdateResponse) resultBundle.getSerializable("extra_results");
        if (checkUpdateResponse.checkResult != null && checkUpdateResponse.checkResult && checkUpdateResponse.updateSize != null) {
            String discountsUpdateInfo = getString(R.string.skachat_obnovleniya_x_mb, cleanNumberDouble((double) checkUpdateResponse.updateSize / (1024 * 1024)));
            UpdateDiscountOnSuccessListener updateDiscountOnSuccessListener = new UpdateDiscountOnSuccessListener();
            AlertDialogUtils.show(getActivity(), getString(R.string.skidki), discountsUpdateInfo, updateDiscountOnSuccessListener, AlertDialogFragment.OnCancelListener.EMPTY);
        } else if (remoteRequestTag == TAG_CHECK_DISCOUNTS_UPDATE_FORCE) {
            String discountsUpdateInfo = getString(R.string.net_dostupnih_obnovleniy);
            AlertDialogUtils.show(getActivity(), getString(R.string.skidki), discountsUpdateInfo);
        }
    }

    /**
     * Hides the refresh button, stops any running remote request, and then, in the cancel
     * callback, reads the stored last update time asynchronously and sends the check with it. The
     * force flag only chooses the tag, and the tag decides whether the no-update message appears.
     */
    private void refresh(boolean force) {
        setVisibilityRefreshButton(false);
        RemoteRequest.stopWithCallback(getActivity(), createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {

            private PrefsExchanger.ExchangerCallback<String> callback = new PrefsExchanger.ExchangerCallback<String>() {
                @Override
                public void backgroundResult(String result) {
                    remoteRequestDiscountUpdate(result);
                }
            };

            private int getTagId() {
                return force ? TAG_CHECK_DISCOUNTS_UPDATE_FORCE : TAG_CHECK_DISCOUNTS_UPDATE;
            }

            // The stored time string is passed to the check request unchanged.
            private void remoteRequestDiscountUpdate(String date) {
                RemoteRequest.startGetCheckDiscountsUpdate(getActivity(), getMessageBox(), getTagId(), date);
            }

            @Override
            public void onCancel() {
                PrefsMain.getExchanger().readStringAsync(getActivity(), "discounts_update_time", callback);
            }
        }));
    }

    /**
     * Mirror of addTextWatcherToCetFilter. It is called from onDestroyView before super, while the
     * view and field still exist.
     */
    private void removeTextWatcherFromCetFilter() {
        if (textWatcher != null && getCetTextFilter() != null) {
            getCetTextFilter().removeTextChangedListener(textWatcher);
            textWatcher = null;
        }
    }

    /**
     * Can be called from any context. A resumed DiscountsTabletFragment receives it and forwards
     * the point id to the map.
     */
    public static void showBalloonOfCompanyPoint(Context context, long companyPointId) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(ACTION_SHOW_BALLOON_OF_COMPANY_POINT);
        intent.putExtra(EXTRA_COMPANY_POINT_ID, companyPointId);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Posts the left-pane navigation to the UI thread, since it is reached from the broadcast
     * receiver.
     */
    private void showInfoInList(long[] companyIds, long[] companyPointIds, String companyName) {
        getActivity().runOnUiThread(new ShowPointsRunnable(companyIds, companyPointIds   , companyName));
    }

    /**
     * Checks only the two pane containers and tells each fragment there that implements
     * UpdateSelectedCards to refresh.
     */
    private void updateSelectedCardsInAllFragments() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                int[] ids = new int[]{R.id.fl_leftContent, R.id.fl_mainContent};
                for (int id : ids) {
                    Fragment fragment = fragmentManager.findFragmentById(id);
                    if (fragment instanceof UpdateSelectedCards) {
                        ((UpdateSelectedCards) fragment).updateSelectedCards();
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment contributes the settings menu built in onCreateActionBarOptionsMenu.
        setHasOptionsMenu(true);
        setHasRecreateViewOnConfigurationChange(true);
    }

    @Override
    public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.ib_menu_settings, menu);
        super.onCreateActionBarOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discountstablet, container, false);
    }

    @Override
    public void onDestroyView() {
        removeTextWatcherFromCetFilter();
        super.onDestroyView();
    }

    /**
     * The pane fragments live in the activity's fragment manager, so they are removed explicitly
     * when this fragment detaches. Without this step they would stay behind in the activity. The
     * commit is skipped while the activity is finishing, and exceptions from it are logged rather
     * than rethrown.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment fl_leftContent = fragmentManager.findFragmentById(R.id.fl_leftContent);
        Fragment fl_mainContent = fragmentManager.findFragmentById(R.id.fl_mainContent);
        // Neither pane holds a fragment, so there is no transaction to commit.
        if (fl_leftContent == null && fl_mainContent == null) return;

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fl_leftContent != null)
            fragmentTransaction.remove(fl_leftContent);
        if (fl_mainContent != null)
            fragmentTransaction.remove(fl_mainContent);

        try {
            if (getActivity() != null && !getActivity().isFinishing())
                fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Undoes exactly what onResume registered, so back-stack changes and broadcasts are handled
     * only while the fragment is resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(onBackStackChangedListener);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Shows the settings item only when the card filter option is enabled.
     */
    @Override
    public void onPostPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.menu_settings);
        if (menuItem != null)
            menuItem.setVisible(RaltenorDiscounts.Options.cardFilterEnabled);

        super.onPostPrepareOptionsMenu(menu);
    }

    /**
     * Stops the animation type that matches the request. A failed check also brings the refresh
     * button back, while a failed download only stops the progress bar.
     */
    @Override
    public void onRemoteError(int remoteRequestTag, Bundle resultBundle) {
        switch (remoteRequestTag) {
            case TAG_CHECK_DISCOUNTS_UPDATE:
            case TAG_CHECK_DISCOUNTS_UPDATE_FORCE: {
                stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                setVisibilityRefreshButton(true);
                break;
            }
            case TAG_DISCOUNTS_UPDATE: {
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            }
            default:
                throw new UnsupportedOperationException("no such tag with id=" + remoteRequestTag);
        }
    }

    /**
     * Same animation and button handling as onRemoteError. In addition, the check tags go on to
     * evaluate the response and may show the update dialog.
     */
    @Override
    public void onRemoteFinished(int remoteRequestTag, Bundle resultBundle) {
        switch (remoteRequestTag) {
            case TAG_CHECK_DISCOUNTS_UPDATE:
            case TAG_CHECK_DISCOUNTS_UPDATE_FORCE: {
                stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                setVisibilityRefreshButton(true);

                onRemoteFinishedCheckDiscountsUpdate(remoteRequestTag, resultBundle);
                break;
            }
            case TAG_DISCOUNTS_UPDATE: {
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            }
            default:
                throw new UnsupportedOperationException("no such tag with id=" + remoteRequestTag);
        }
    }

    /**
     * Check requests show the custom-view animation and hide the refresh button; downloads show
     * the progress bar.
     */
    @Override
    public void onRemoteRunning(int remoteRequestTag, Bundle resultBundle) {
        switch (remoteRequestTag) {
            case TAG_CHECK_DISCOUNTS_UPDATE:
            case TAG_CHECK_DISCOUNTS_UPDATE_FORCE: {
                startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                setVisibilityRefreshButton(false);
                break;
            }
            case TAG_DISCOUNTS_UPDATE: {
                startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            }
            default:
                throw new UnsupportedOperationException("no such tag with id=" + remoteRequestTag);
        }
    }

    /**
     * Registers one receiver for all three local actions and starts listening to the activity's
     * back stack.
     */
    @Override
    public void onResume() {
        super.onResume();

        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(onBackStackChangedListener);
        broadcastReceiver = new DiscountsTabletBroadcastReceiver();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter(ACTION_SHOW_COMPANY_POINT);
        intentFilter.addAction(ACTION_UPDATE_SELECTED_CARDS);
        intentFilter.addAction(ACTION_SHOW_BALLOON_OF_COMPANY_POINT);
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * The watcher and field visibility are restored on every new view. The database check and pane
     * installation run only on the first view, because of checkDiscountDb.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        addTextWatcherToCetFilter();
        changeCetTestFilterVisibility(cetTestFilterVisible);
        checkDiscountDbIfNeed();
    }

    /**
     * Invalidating the menu makes the action bar rebuild it. The activity must be present.
     */
    public void setVisibilityRefreshButton(boolean visibility) {
        visibilityRefreshButton = visibility;
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Only non-empty values are put into the intent. The receiver shows a not-found toast when
     * neither id array arrives, so a company name on its own is not enough.
     */
    public static void showInfoInList(Context context, long[] companyId, long[] companyPointId, String companyName) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(ACTION_SHOW_COMPANY_POINT);
        if (!ArrayUtils.isEmpty(companyPointId))
            intent.putExtra(EXTRA_COMPANY_POINT_IDS, companyPointId);
        if (!TextUtils.isEmpty(companyName))
            intent.putExtra(EXTRA_COMPANY_NAME, companyName);
        if (!ArrayUtils.isEmpty(companyId))
            intent.putExtra(EXTRA_COMPANY_IDS, companyId);
        localBroadcastManager.sendBroadcast(intent);
    }

    public static void updateSelectedCardsInAllFragments(Context context) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.sendBroadcast(new Intent(ACTION_UPDATE_SELECTED_CARDS));
    }

    /**
     * The point id is -1 when the broadcast carried no id. The map fragment receives it as is.
     */
    private void showBalloonOfCompanyPoint(long companyPointId) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fl_mainContent);
        if (fragment instanceof DiscountsMapFragment)
            ((DiscountsMapFragment) fragment).showBalloonOfCompanyPoint(companyPointId);
    }

    /**
     * Applies one search text to whatever the left pane currently holds. The text is fixed when
     * the watcher creates the runnable.
     */
    private class ApplyTextChange implements Runnable {
        private String filterText;

        /**
         * From the categories, empty text only resets the map. Otherwise a search list is pushed
         * with the search breadcrumb, which leaves one back-stack entry, and the map is filtered
         * with the same arguments.
         */
        private void applyTextChangeDiscountCatFragment(FragmentManager fragmentManager) {
            if (TextUtils.isEmpty(filterText)) {
                goneOtherItems(null);
                return;
            }

            DiscountsFragment.OnItemClickListener onItemClickListener = getOnItemClickListenerDiscounts();
            FilterArgs filterArgs = new FilterArgs();
            filterArgs.filterText = filterText;
            Fragment fragment = DiscountsFragment.newInstance(filterArgs, onItemClickListener);

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fl_leftContent, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.setBreadCrumbTitle(R.string.poisk);
            fragmentTransaction.commit();

            goneOtherItems(filterArgs);
        }

        /**
         * With empty text and exactly one back-stack entry, the list is popped back to the
         * categories and the map is reset. This applies both to a search list and to a category
         * list opened from the root. In every other case the new text is written into the list's
         * filter arguments and set back on the list.
         */
        private void applyTextChangeDiscountFragment(FragmentManager fragmentManager, DiscountsFragment discountsFragment) {
            if (TextUtils.isEmpty(filterText) && fragmentManager.getBackStackEntryCount() == 1) {
                fragmentManager.popBackStack();
                goneOtherItems(null);
                return;
            }

            FilterArgs oldFilterArgs = discountsFragment.getFilterArgs();
            // filterArgs is the same reference as oldFilterArgs, so filterText is written into the
            // object that getFilterArgs returned.
            FilterArgs filterArgs = oldFilterArgs;
            filterArgs.filterText = filterText;
            discountsFragment.setFilterArgs(filterArgs);

            goneOtherItems(filterArgs);
        }

        /**
         * The runnable may run after the fragment has left the activity. It does nothing in that
         * case, and also when the left pane is neither a category nor a discounts list.
         */
        @Override
        public void run() {
            if (getActivity() == null || !isAttached() || !isAdded())
                return;
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.fl_leftContent);
            if (fragment instanceof DiscountsCatFragment)
                applyTextChangeDiscountCatFragment(fragmentManager);
            else if (fragment instanceof DiscountsFragment)
                applyTextChangeDiscountFragment(fragmentManager, (DiscountsFragment) fragment);
        }

        private ApplyTextChange(String filterText) {
            this.filterText = filterText;
        }
    }

    /**
     * After each back-stack change, reads the left pane's fragment and sets the search field's
     * visibility and the map filter to match it.
     */
    private class DiscountTabletOnBackStackChangedListener implements FragmentManager.OnBackStackChangedListener {

        @Override
        public void onBackStackChanged() {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.fl_leftContent);
            // Back at the categories: the field is shown and its text and focus are cleared, and
            // the map filter is reset.
            if (fragment instanceof DiscountsCatFragment) {
                changeCetTestFilterVisibility(true);
                getCetTextFilter().setText("");
                getCetTextFilter().clearFocus();
                goneOtherItems(null);
            }
            else if (fragment instanceof DiscountsFragment) {
                // The field is visible only at one back-stack entry, meaning a list opened
                // directly from the categories. When visible, non-empty field text overrides the
                // list's filterText before the map is filtered.
                int backStackEntryCount = fragmentManager.getBackStackEntryCount();
                changeCetTestFilterVisibility(backStackEntryCount == 1);
                FilterArgs filterArgs = ((DiscountsFragment) fragment).getFilterArgs();
                if (getCetTextFilter().getVisibility() == View.VISIBLE) {
                    String filterText = getCetTextFilter().getText().toString();
                    if (!TextUtils.isEmpty(filterText))
                        filterArgs.filterText = filterText;
                }
                goneOtherItems(filterArgs);
            }
            else if (fragment instanceof DiscountsDetailFragment) {
                changeCetTestFilterVisibility(false);
                FilterArgs filterArgs = new FilterArgs();
                Params params = ((DiscountsDetailFragment) fragment).getParams();
                Long companyPointId = params.companyPointId;
                if (companyPointId != null && !params.showAllPoints)
                    filterArgs.companyPointIds = new Long[]{companyPointId};
                Long companyId = params.companyId;
                if (companyId != null)
                    filterArgs.companyIds = new Long[]{companyId};
                filterArgs.discountCatId = params.categoryId;
                goneOtherItems(filterArgs);
            }
            else if (fragment instanceof AllPointsFragment) {
                changeCetTestFilterVisibility(false);
                FilterArgs filterArgs = new FilterArgs();
                if (((AllPointsFragment) fragment).getCompanyId() != null )
                    filterArgs.companyIds = new Long[]{((AllPointsFragment) fragment).getCompanyId()};
                goneOtherItems(filterArgs);
            }
            else if (fragment instanceof DetailsPointFragment) {
                changeCetTestFilterVisibility(false);
                FilterArgs filterArgs = new FilterArgs();
                DetailsPointFragment detailsPointFragment = (DetailsPointFragment) fragment;
                if (detailsPointFragment.getCompanyPointItem() != null) {
                    filterArgs.companyPointIds = new Long[]{detailsPointFragment.getCompanyPointItem().id};
                }
                goneOtherItems(filterArgs);
            }
        }
    }

    /**
     * Turns the three local actions into work on this fragment. Actions it does not know are
     * ignored.
     */
    private class DiscountsTabletBroadcastReceiver extends BroadcastReceiver {

        private long[] getExtraCompanyIds(Intent intent) {
            return intent.getLongArrayExtra(EXTRA_COMPANY_IDS);
        }

        private String getExtraCompanyName(Intent intent) {
            // Returns null when the extra is absent, which happens when the sender had an empty
            // name.
            return (!intent.hasExtra(EXTRA_COMPANY_NAME)) ? null : intent.getStringExtra(EXTRA_COMPANY_NAME);
        }

        private long[] getExtraCompanyPointIds(Intent intent) {
            return (!intent.hasExtra(EXTRA_COMPANY_POINT_IDS)) ? null : intent.getLongArrayExtra(EXTRA_COMPANY_POINT_IDS);
        }

        private void handleOnReceiverActionShow(Context context, Intent intent) {
            long[] companyIds = getExtraCompanyIds(intent);
            long[] companyPointIds = getExtraCompanyPointIds(intent);
            // Shows a toast when neither id array carries ids. Otherwise it opens the matching
            // list or detail in the left pane.
            if (ArrayUtils.isEmpty(companyIds) && ArrayUtils.isEmpty(companyPointIds)) {
                showErrorToast(context);
            } else {
                String companyName = getExtraCompanyName(intent);
                showInfoInList(companyIds, companyPointIds, companyName);
            }
        }

        private void showErrorToast(Context context) {
            Toast.makeText(context, R.string.torgovaya_tochka_ne_naydena, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_SHOW_COMPANY_POINT.equals(action)) {
                handleOnReceiverActionShow(context, intent);
            }
            else if (ACTION_UPDATE_SELECTED_CARDS.equals(action)) {
                updateSelectedCardsInAllFragments();
            }
            else if (ACTION_SHOW_BALLOON_OF_COMPANY_POINT.equals(action)) {
                // Falls back to -1 when no point id was sent.
                long companyPointId = intent.getLongExtra(EXTRA_COMPANY_POINT_ID, -1);
                showBalloonOfCompanyPoint(companyPointId);
            }
        }
    }

    /**
     * Opens a detail for a single point, or a list for several points or for companies, in the
     * left pane. It skips the transaction when the pane already shows the same thing.
     */
    private class ShowPointsRunnable implements Runnable {
        private final long[] companyPointIds;
        private final long[] companyIds;
        private final String companyName;

        public ShowPointsRunnable(long[] companyIds, long[] companyPointIds, String companyName) {
            this.companyPointIds = companyPointIds;
            this.companyIds = companyIds;
            this.companyName = companyName;
        }

        /**
         * Uses the first point id, the first company id if any, and showAllPoints false. It
         * returns null when the left pane already shows a detail for the same point.
         * companyPointIds[0] is boxed to Long, so equals compares values, and a detail without a
         * point id never matches.
         */
        private DiscountsDetailFragment createDiscountsDetailFragment() {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.fl_leftContent);
            Params params = new DiscountsDetailFragment.Params();
            params.companyPointId = companyPointIds[0];
            if (!ArrayUtils.isEmpty(companyIds))
                params.companyId = companyIds[0];
            params.showAllPoints = false;
            if (fragment instanceof DiscountsDetailFragment) {
                DiscountsDetailFragment discountsDetailFragment = (DiscountsDetailFragment) fragment;
                boolean equals = params.companyPointId.equals(discountsDetailFragment.getParams().companyPointId);
                if (equals)
                    return null;
            }
            params.companyName = companyName;
            return DiscountsDetailFragment.newInstance(params);
        }

        /**
         * Builds a list filtered by the given company and point ids. It returns null when the
         * current list already has the same company ids and the same point ids, regardless of
         * their order.
         */
        private DiscountsFragment createDiscountsFragment() {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.fl_leftContent);

            FilterArgs filterArgs = new FilterArgs();
            if (!ArrayUtils.isEmpty(companyIds))
                filterArgs.companyIds = ArrayUtils.toObject(companyIds);
            if (!ArrayUtils.isEmpty(companyPointIds))
                filterArgs.companyPointIds = ArrayUtils.toObject(companyPointIds);
            if (fragment instanceof DiscountsFragment) {
                DiscountsFragment discountsFragment = (DiscountsFragment) fragment;
                Long[] oldCompanyIds = discountsFragment.getFilterArgs().companyIds;
                boolean equalsWithoutSort = ArrayUtils.equalsWithoutSort(filterArgs.companyIds, oldCompanyIds);
                // The variable is reused: from here on it holds the current list's point ids, not
                // its company ids.
                oldCompanyIds = discountsFragment.getFilterArgs().companyPointIds;
                equalsWithoutSort = equalsWithoutSort && ArrayUtils.equalsWithoutSort(filterArgs.companyPointIds, oldCompanyIds);
                if (equalsWithoutSort)
                    return null;
            }
            return DiscountsFragment.newInstance(filterArgs, getOnItemClickListenerDiscounts());
        }

        /**
         * Exactly one point id gives a detail. For example, {42} opens a detail, while {42, 43},
         * or company ids with no point ids, open a list.
         */
        private Fragment createFragment() {
            boolean needCreateDetailFragment = !ArrayUtils.isEmpty(companyPointIds) && companyPointIds.length == 1;
            if (needCreateDetailFragment)
                return createDiscountsDetailFragment();
            else
                return createDiscountsFragment();
        }

        /**
         * Uses the company name when there is one. Otherwise it uses the plural count of point
         * ids, falling back to company ids and then to 0. For example, no name and three point ids
         * gives a quantity of 3.
         */
        private String getBreadCrumbsShortTitle() {
            if (!TextUtils.isEmpty(companyName))
                return companyName;
            int quantity = companyPointIds != null && companyPointIds.length > 0 ? companyPointIds.length : companyIds != null && companyIds.length > 0 ? companyIds.length : 0;
            String description = getResources().getQuantityString(R.plurals.x_tochek, quantity, quantity);
            return description;
        }

        @Override
        public void run() {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

            final Fragment fragment = createFragment();
            // A null fragment means the left pane already shows this content, so no back-stack
            // entry is added.
            if (fragment == null) return;

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fl_leftContent, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.setBreadCrumbTitle(getBreadCrumbsShortTitle());
            fragmentTransaction.commit();
        }
    }

    /**
     * Implemented by pane fragments that need to redraw when the selected cards change.
     * updateSelectedCardsInAllFragments calls it on both panes.
     */
    public interface UpdateSelectedCards {

        void updateSelectedCards();
    }

    /**
     * One object serves the whole download chain. Confirming the dialog stops any running remote
     * request. The cancel callback then reads the stored update time, and backgroundResult starts
     * the download tagged TAG_DISCOUNTS_UPDATE, whose progress is shown through the onRemote
     * callbacks.
     */
    private class UpdateDiscountOnSuccessListener implements AlertDialogFragment.OnSuccessListener, PrefsExchanger.ExchangerCallback<String>, CancelMessageBoxesController.CancelCallback {

        private void readUpdateTimeAsync(PrefsExchanger.ExchangerCallback<String> callback) {
            PrefsMain.getExchanger().readStringAsync(getActivity(), "discounts_update_time", callback);
        }

        private void startRemoteGetDiscounts(String date) {
            RemoteRequest.startGetDiscounts(getActivity(), getMessageBox(), TAG_DISCOUNTS_UPDATE, date);
        }

        @Override
        public void onCancel() {
            readUpdateTimeAsync(this);
        }

        @Override
        public void onSuccess() {
            RemoteRequest.stopWithCallback(getActivity(), createCancelMessageBox(this));
        }

        @Override
        public void backgroundResult(String date) {
            startRemoteGetDiscounts(date);
        }
    }
}
